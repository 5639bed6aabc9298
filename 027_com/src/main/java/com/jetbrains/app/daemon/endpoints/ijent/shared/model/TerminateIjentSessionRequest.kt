/*
 * Serializable request carrying one session id, with equality, hashing and a builder all keyed on
 * that single field.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TerminateIjentSessionRequest(
  @SerialName("sessionId")
  val sessionId: String,
) {
  override fun toString(): String = buildString {
    append("TerminateIjentSessionRequest(")
    append("sessionId=$sessionId")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TerminateIjentSessionRequest) return false
    if (sessionId != other.sessionId) return false
    return true
  }

  /**
   * The hash is just the session id's hash, which matches equals, since equals compares only that
   * field.
   */
  override fun hashCode(): Int {
    val result = sessionId.hashCode()
    return result
  }

  class Builder {
    lateinit var sessionId: String

    /**
     * Throws UninitializedPropertyAccessException if sessionId was never assigned on this builder.
     */
    internal fun build(): TerminateIjentSessionRequest = TerminateIjentSessionRequest(sessionId)
  }
}
