/*
 * Pairs a session id with an RpcConnection as a serializable value under the JSON keys "sessionId"
 * and "rpc". Equality and hashing depend on both fields. The nested Builder holds the fields while
 * a builder block runs, and build() turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RpcConnectionWithSessionId(
    @SerialName("sessionId")
    val sessionId: String,
    @SerialName("rpc")
    val rpc: RpcConnection,
) : BaseFetchRpcResponse {
    override fun toString(): String = buildString {
        append("RpcConnectionWithSessionId(")
        append("sessionId=$sessionId, ")
        append("rpc=$rpc")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RpcConnectionWithSessionId) return false
        if (sessionId != other.sessionId) return false
        if (rpc != other.rpc) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from the sessionId hash and folds in the rpc hash with the usual 31 multiplier,
        // so equal objects under equals always give equal hashes.
        var result = sessionId.hashCode()
        result = 31 * result + rpc.hashCode()
        return result
    }

    // Mutable builder used by the top-level RpcConnectionWithSessionId { } function
    class Builder {
        /**
         * Both fields are lateinit, so build() throws UninitializedPropertyAccessException if the
         * block left either one unassigned.
         */
        lateinit var sessionId: String
        lateinit var rpc: RpcConnection

        @PublishedApi
        internal fun build(): RpcConnectionWithSessionId = RpcConnectionWithSessionId(sessionId, rpc)
    }
}
