/*
 * Holds the JSON body of a token request: three required strings, plus a scope list that may be
 * left out and then stays null. Equality and hashing cover all four fields. The nested Builder
 * lets callers set fields one at a time before build creates the request.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AuthNTokenRequest(@SerialName("organizationId") val organizationId: String, @SerialName("workspaceId") val workspaceId: String, @SerialName("audience") val audience: String, @SerialName("scope") val scope: List<String>? = null) {
    override fun toString(): String = buildString {
        append("AuthNTokenRequest(")
        append("organizationId=$organizationId, ")
        append("workspaceId=$workspaceId, ")
        append("audience=$audience, ")
        append("scope=$scope")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthNTokenRequest) return false
        if (organizationId != other.organizationId) return false
        if (workspaceId != other.workspaceId) return false
        if (audience != other.audience) return false
        if (scope != other.scope) return false
        return true
    }

    override fun hashCode(): Int {
        var result = organizationId.hashCode()
        result = 31 * result + workspaceId.hashCode()
        result = 31 * result + audience.hashCode()
        // A null scope adds 0, which keeps the hash consistent with equals, since equals treats
        // two null scopes as equal.
        result = 31 * result + (scope?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Reading an unassigned lateinit field throws, so build fails unless all three strings
         * were set.
         */
        lateinit var organizationId: String

        lateinit var workspaceId: String

        lateinit var audience: String

        var scope: List<String>? = null

        /**
         * Being internal, build can only be called from code in the same module.
         */
        internal fun build(): AuthNTokenRequest =
            AuthNTokenRequest(organizationId, workspaceId, audience, scope)
    }
}
