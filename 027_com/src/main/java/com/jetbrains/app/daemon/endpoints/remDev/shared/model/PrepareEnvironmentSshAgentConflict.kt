/*
 * Describes a PrepareEnvironmentFailure carrying an identity agent path and an SSH auth socket
 * string, serialized by kotlinx.serialization under the name ssh_agent_conflict. Equality and
 * hashing compare both fields by value, and the nested Builder lets the inline factory in the Kt
 * file build an instance from a block.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("ssh_agent_conflict")
@JsonClassDiscriminator("code")
public class PrepareEnvironmentSshAgentConflict(
    @SerialName("identityAgentPath")
    public val identityAgentPath: String,
    @SerialName("sshAuthSock")
    public val sshAuthSock: String,
) : PrepareEnvironmentFailure {
    override fun toString(): String =
        "PrepareEnvironmentSshAgentConflict(" + "identityAgentPath=" + identityAgentPath + ", " +
                "sshAuthSock=" + sshAuthSock + ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentSshAgentConflict) return false
        if (identityAgentPath != other.identityAgentPath) return false
        if (sshAuthSock != other.sshAuthSock) return false
        return true
    }

    override fun hashCode(): Int {
        var result = identityAgentPath.hashCode()
        // Combines the two hashes as 31·a + b, so field hashes 1 and 2 give 33, and swapping the
        // values changes the result.
        result = 31 * result + sshAuthSock.hashCode()
        return result
    }

    public class Builder {
        public lateinit var identityAgentPath: String

        public lateinit var sshAuthSock: String

        /**
         * Published so the public inline factory can call it; reading an unassigned lateinit
         * property here throws UninitializedPropertyAccessException.
         */
        @PublishedApi
        internal fun build(): PrepareEnvironmentSshAgentConflict =
            PrepareEnvironmentSshAgentConflict(
                identityAgentPath = identityAgentPath,
                sshAuthSock = sshAuthSock,
            )
    }
}
