/*
 * Represents the host key verification failure, serialized under the JSON key "code" and carrying
 * one host string. Equality, hashing and toString depend only on host. The Builder collects host
 * for the same-named builder function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/** Failure: the key of [host] could not be verified. */
@Serializable
@SerialName("host_key_verification_failed")
@JsonClassDiscriminator("code")
class PrepareEnvironmentHostKeyVerificationFailed(
  @SerialName("host")
  val host: String,
) : PrepareEnvironmentFailure {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentHostKeyVerificationFailed) return false

    // Two failures for the same host, for example both "a", are equal regardless of identity.
    if (host != other.host) return false

    return true
  }

  override fun hashCode(): Int {
    var result = host.hashCode()
    return result
  }

  override fun toString(): String {
    return buildString {
      append("PrepareEnvironmentHostKeyVerificationFailed(")
      append("host=")
      append(host)
      append(")")
    }
  }

  class Builder() {
    /**
     * Host whose key failed verification.
     */
    lateinit var host: String

    /**
     * Because host is lateinit, this throws UninitializedPropertyAccessException if host was never
     * assigned.
     */
    internal fun build(): PrepareEnvironmentHostKeyVerificationFailed = PrepareEnvironmentHostKeyVerificationFailed(
        host = host,
    )
  }

}
