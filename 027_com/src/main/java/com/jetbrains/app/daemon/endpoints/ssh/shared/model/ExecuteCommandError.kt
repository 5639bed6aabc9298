/*
 * Represents a failed command execution as a serializable ExecuteCommandResponse that wraps one
 * SshError; equality, hashing and text all rest on that wrapped error.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("error")
@JsonClassDiscriminator("type")
class ExecuteCommandError(@SerialName("error") val error: SshError) : ExecuteCommandResponse {
    override fun toString(): String = buildString {
        append("ExecuteCommandError(")
        append("error=$error")
        append(")")
    }

    /**
     * Leaves the comparison to SshError's own equals, so two wrappers match exactly when their
     * errors do.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExecuteCommandError) return false
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int {
        val result = error.hashCode()
        return result
    }

    class Builder {
        /**
         * If the block leaves this unset, build() throws UninitializedPropertyAccessException.
         */
        lateinit var error: SshError

        internal fun build(): ExecuteCommandError {
            return ExecuteCommandError(error)
        }
    }
}
