/*
 * Holds a launch request in a form kotlinx.serialization can read and write: a required prompt,
 * optional session options and an optional string map, each under its own JSON key. Equality and
 * hashing compare all three values. A nested Builder collects the values before build creates the
 * instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LaunchRequestConfigV2(
    @SerialName("prompt")
    val prompt: String,
    @SerialName("sessionConfigOptions")
    val sessionConfigOptions: SessionConfigOptions? = null,
    @SerialName("customAgentConfig")
    val customAgentConfig: Map<String, String>? = null,
) {
    override fun toString(): String = buildString {
        append("LaunchRequestConfigV2(")
        append("prompt=$prompt, ")
        append("sessionConfigOptions=$sessionConfigOptions, ")
        append("customAgentConfig=$customAgentConfig")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchRequestConfigV2) return false
        if (prompt != other.prompt) return false
        if (sessionConfigOptions != other.sessionConfigOptions) return false
        if (customAgentConfig != other.customAgentConfig) return false
        return true
    }

    /**
     * Combines the three hashes with the usual 31 multiplier and uses 0 for a null field, so equal
     * objects hash alike.
     */
    override fun hashCode(): Int {
        var result = prompt.hashCode()
        result = 31 * result + (sessionConfigOptions?.hashCode() ?: 0)
        result = 31 * result + (customAgentConfig?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Must be set before build runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var prompt: String
        var sessionConfigOptions: SessionConfigOptions? = null
        var customAgentConfig: Map<String, String>? = null

        internal fun build(): LaunchRequestConfigV2 = LaunchRequestConfigV2(
            prompt,
            sessionConfigOptions,
            customAgentConfig
        )
    }
}
