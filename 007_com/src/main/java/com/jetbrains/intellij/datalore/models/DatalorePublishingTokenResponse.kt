/*
 * Holds a publishing token reply that fromString decodes from JSON text through the shared myJson
 * instance; its validation state depends on whether an owner id is set.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DatalorePublishingTokenResponse(
  val value: String,
  val confirmationToken: String? = null,
  val ownerId: String? = null,
  val creationDate: Long,
  val confirmationDate: Long? = null,
) {
  /**
   * Only ownerId decides this; the confirmation fields are ignored.
   */
  fun isValidated(): Boolean = ownerId != null

  companion object {
    fun fromString(response: String): DatalorePublishingTokenResponse {
      return myJson.decodeFromString(serializer(), response)
    }
  }
}
