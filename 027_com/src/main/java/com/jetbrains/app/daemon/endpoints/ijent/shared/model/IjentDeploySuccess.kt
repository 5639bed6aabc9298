/*
 * Holds the session id of a successful deploy as a single "sessionId" JSON field; equality,
 * hashing and toString depend only on it, and a mutable Builder collects it for build.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("success")
class IjentDeploySuccess(
  @SerialName("sessionId")
  val sessionId: String,
) : IjentDeployResponse {
  override fun toString(): String = buildString {
    append("IjentDeploySuccess(")
    append("sessionId=$sessionId")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IjentDeploySuccess) return false
    if (sessionId != other.sessionId) return false
    return true
  }

  override fun hashCode(): Int {
    val result = sessionId.hashCode()
    return result
  }

  public class Builder {
    public lateinit var sessionId: String

    /**
     * Throws an uninitialized-property exception if sessionId was never assigned.
     */
    internal fun build(): IjentDeploySuccess = IjentDeploySuccess(
      sessionId = sessionId,
    )
  }
}
