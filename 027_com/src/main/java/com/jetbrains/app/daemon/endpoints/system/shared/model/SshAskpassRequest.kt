/*
 * Serializable request model that pairs a session id with prompt text under the keys "sessionId"
 * and "prompt", with equality over both fields. The top-level builder function runs the caller's
 * block on a new Builder and then builds, so the block must set both properties.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SshAskpassRequest(
  @SerialName("sessionId") val sessionId: String,
  @SerialName("prompt") val prompt: String
) {
  override fun toString(): String = buildString {
    append("SshAskpassRequest(")
    append("sessionId=$sessionId, ")
    append("prompt=$prompt")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SshAskpassRequest) return false
    if (sessionId != other.sessionId) return false
    if (prompt != other.prompt) return false
    return true
  }

  override fun hashCode(): Int {
    var result = sessionId.hashCode()
    result = 31 * result + prompt.hashCode()
    return result
  }

  class Builder {
    lateinit var sessionId: String
    lateinit var prompt: String

    /**
     * Reading a lateinit property that was never set throws UninitializedPropertyAccessException,
     * so a block that skips either field fails here.
     */
    internal fun build(): SshAskpassRequest {
      return SshAskpassRequest(
        sessionId = sessionId,
        prompt = prompt
      )
    }
  }
}

// Builds a request by configuring a Builder in the given block.
fun SshAskpassRequest(block: SshAskpassRequest.Builder.() -> Unit): SshAskpassRequest {
  val builder = SshAskpassRequest.Builder()
  builder.block()
  return builder.build()
}
