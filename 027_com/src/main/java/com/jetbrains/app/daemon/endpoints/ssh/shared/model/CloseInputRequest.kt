/*
 * Carries the connection handle and process id that identify whose input to close. It is
 * serialized under keys equal to the property names.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CloseInputRequest(
  @SerialName("connectionHandle")
  val connectionHandle: String,
  @SerialName("processId")
  val processId: String,
) {
  override fun toString(): String = buildString {
    append("CloseInputRequest(")
    append("connectionHandle=$connectionHandle, ")
    append("processId=$processId")
    append(")")
  }

  /**
   * Two requests are equal when both fields are equal, which matches hashCode, so equal requests
   * hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CloseInputRequest) return false
    if (connectionHandle != other.connectionHandle) return false
    if (processId != other.processId) return false
    return true
  }

  /**
   * Combines the same two fields that equals compares, using the multiplier 31.
   */
  override fun hashCode(): Int {
    var result = connectionHandle.hashCode()
    result = 31 * result + processId.hashCode()
    return result
  }

  /**
   * Both fields are lateinit, so build throws UninitializedPropertyAccessException if either one
   * was never set.
   */
  class Builder {
    lateinit var connectionHandle: String
    lateinit var processId: String

    internal fun build(): CloseInputRequest {
      return CloseInputRequest(
        connectionHandle = connectionHandle,
        processId = processId,
      )
    }
  }
}
