/*
 * Serializable shutdown request with a required reason and an optional requester token, compared
 * and hashed on both fields. It can be made directly or through the Builder, whose build() the DSL
 * function in ShutdownRequestKt calls.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class ShutdownRequest(
    /** The reason for shutting down the application. */
    @SerialName("reason")
    public val reason: String,

    /** The token of the requesting process. */
    @SerialName("requesterProcessToken")
    public val requesterProcessToken: String? = null,
) {
    override fun toString(): String = buildString {
        append("ShutdownRequest(")
        append("reason=$reason, ")
        append("requesterProcessToken=$requesterProcessToken")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShutdownRequest) return false
        if (reason != other.reason) return false
        if (requesterProcessToken != other.requesterProcessToken) return false
        return true
    }

    override fun hashCode(): Int {
        var result = reason.hashCode()
        // A null token adds 0, so a request with reason "a" (hash 97) and no token hashes to 31 *
        // 97 = 3007.
        result = 31 * result + (requesterProcessToken?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        public lateinit var reason: String
        /**
         * Defaults to null, so it may stay unset, while reason must be assigned before build() or
         * build() throws.
         */
        public var requesterProcessToken: String? = null

        internal fun build(): ShutdownRequest = ShutdownRequest(reason, requesterProcessToken)
    }
}
