/*
 * Holds a session id paired with an error message as a serializable BaseFetchRpcResponse. Equality
 * compares both fields, and a mutable Builder assembles an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.Serializable

@Serializable
class ErrorWithSessionId(
  val sessionId: String,

  val error: String,

): BaseFetchRpcResponse

{
    override fun toString(): String {
        return buildString {
            append("ErrorWithSessionId")
            append("(")
            append("sessionId=$sessionId, ")
            append("error=$error")
            append(")")
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorWithSessionId) return false
    
        if (sessionId != other.sessionId) return false
        if (error != other.error) return false
    
        return true
    }
    // Combines the two field hashes with the usual 31 multiplier, which keeps it consistent with
    // equals comparing both fields.
    override fun hashCode(): Int {
      var result = sessionId.hashCode()
        result = 31 * result + error.hashCode()
        return result
      }
    class Builder() {
        lateinit var sessionId: String

        lateinit var error: String

    
        /**
         * Both lateinit fields must be set first, since reading an unset one throws
         * UninitializedPropertyAccessException.
         */
        internal fun build(): ErrorWithSessionId {
          return ErrorWithSessionId(
          sessionId = sessionId,
        error = error,
          )
    }
  }
}
