/*
 * Defines the serializable request that carries a single uri, written to JSON under the key "uri".
 * Equality, hashing and toString depend only on that field.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class HandleUriRequest(
  @SerialName("uri")
  public val uri: String
) {
  override fun toString(): String = buildString {
    append("HandleUriRequest(")
    append("uri=$uri")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is HandleUriRequest) return false
    if (uri != other.uri) return false
    return true
  }

  override fun hashCode(): Int {
    val result = uri.hashCode()
    return result
  }

  /**
   * Because uri is lateinit, build throws UninitializedPropertyAccessException if uri was never
   * set.
   */
  public class Builder @PublishedApi internal constructor() {
    public lateinit var uri: String

    internal fun build(): HandleUriRequest = HandleUriRequest(uri)
  }
}
