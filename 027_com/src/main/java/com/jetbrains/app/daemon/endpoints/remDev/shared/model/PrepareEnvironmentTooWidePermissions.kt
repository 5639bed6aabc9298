/*
 * Models the prepare-environment failure that carries one key path, with value-based equality and
 * a builder behind the DSL function of the same name.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Polymorphic JSON writes "too_wide_permissions" as the value of the "code" discriminator key.
 */
@Serializable
@JsonClassDiscriminator("code")
@SerialName("too_wide_permissions")
class PrepareEnvironmentTooWidePermissions(
  @SerialName("keyPath")
  val keyPath: String,
) : PrepareEnvironmentFailure {
  override fun toString(): String = buildString {
    append("PrepareEnvironmentTooWidePermissions(")
    append("keyPath=" + keyPath)
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentTooWidePermissions) return false
    if (keyPath != other.keyPath) return false
    return true
  }

  /**
   * The hash uses only keyPath, matching equals, so equal instances hash alike.
   */
  override fun hashCode(): Int {
    val result = keyPath.hashCode()
    return result
  }

  class Builder {
    /**
     * If this is left unset, build() throws UninitializedPropertyAccessException.
     */
    lateinit var keyPath: String

    internal fun build(): PrepareEnvironmentTooWidePermissions = PrepareEnvironmentTooWidePermissions(
      keyPath = keyPath
    )
  }
}
