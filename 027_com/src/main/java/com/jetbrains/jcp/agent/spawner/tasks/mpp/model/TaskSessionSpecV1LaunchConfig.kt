/*
 * Describes how a V1 task session is launched: a required prompt, optional session config options
 * and an optional string-to-string agent config map, serialized under the names in each SerialName
 * annotation. Equality and hashing compare all three values, and the nested Builder collects them
 * step by step before creating an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Launch configuration of a V1 task session
 */
@Serializable
class TaskSessionSpecV1LaunchConfig(
    /**
     * The prompt of the launch configuration
     */
    @SerialName("prompt")
    val prompt: String,
    /**
     * Session config options
     */
    @SerialName("sessionConfigOptions")
    val sessionConfigOptions: TaskSessionSpecLaunchConfigSessionConfigOptions? = null,
    /**
     * Custom agent configuration as string key-value pairs
     */
    @SerialName("customAgentConfig")
    val customAgentConfig: Map<String, String>? = null,
) {
    /**
     * The prompt text is printed in full, so long prompts make long log lines.
     */
    override fun toString(): String = "TaskSessionSpecV1LaunchConfig(" +
            "prompt=$prompt, " +
            "sessionConfigOptions=$sessionConfigOptions, " +
            "customAgentConfig=$customAgentConfig" +
            ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Properties are compared with structural equality, so two null optional fields count as
        // equal and maps match by their entries.
        if (other !is TaskSessionSpecV1LaunchConfig) return false

        if (prompt != other.prompt) return false
        if (sessionConfigOptions != other.sessionConfigOptions) return false
        if (customAgentConfig != other.customAgentConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = prompt.hashCode()
        // A null field adds 0, so hashes stay consistent with equals for absent options.
        result = 31 * result + (sessionConfigOptions?.hashCode() ?: 0)
        result = 31 * result + (customAgentConfig?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * If prompt is never assigned, build() throws UninitializedPropertyAccessException.
         */
        lateinit var prompt: String
        var sessionConfigOptions: TaskSessionSpecLaunchConfigSessionConfigOptions? = null
        var customAgentConfig: Map<String, String>? = null

        internal fun build(): TaskSessionSpecV1LaunchConfig = TaskSessionSpecV1LaunchConfig(
            prompt = prompt,
            sessionConfigOptions = sessionConfigOptions,
            customAgentConfig = customAgentConfig
        )
    }
}
