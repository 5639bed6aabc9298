/*
 * Holds the spec for one task session, which kotlinx.serialization reads and writes under JSON
 * keys equal to the property names; agentId and launchConfig are required, and every other key
 * falls back to null when absent. equals, hashCode and toString are written by hand over the same
 * nine properties, so two specs are equal only when every field matches. The nested Builder
 * gathers values in mutable fields, and its internal build() turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class TaskSessionSpecV1(
    @SerialName("agentId")
    val agentId: String,
    @SerialName("launchConfig")
    val launchConfig: TaskSessionSpecV1LaunchConfig,
    @SerialName("envConfigId")
    val envConfigId: String? = null,
    @SerialName("environmentConfigFallbackMode")
    val environmentConfigFallbackMode: TaskSessionSpecEnvironmentConfigFallbackMode? = null,
    @SerialName("workspaceImageUrl")
    val workspaceImageUrl: String? = null,
    @SerialName("additionalEnvironmentVariables")
    val additionalEnvironmentVariables: Map<String, String>? = null,
    @SerialName("additionalSystemPrompt")
    val additionalSystemPrompt: String? = null,
    @SerialName("mcpServers")
    val mcpServers: Map<String, JsonElement>? = null,
    @SerialName("vcsSettings")
    val vcsSettings: TaskSessionSpecVcsSettings? = null
) {
    /**
     * Every field is printed as it is, so the text includes the full environment-variable map,
     * system prompt and MCP server JSON.
     */
    override fun toString(): String = buildString {
        append("TaskSessionSpecV1(")
        append("agentId=$agentId, ")
        append("launchConfig=$launchConfig, ")
        append("envConfigId=$envConfigId, ")
        append("environmentConfigFallbackMode=$environmentConfigFallbackMode, ")
        append("workspaceImageUrl=$workspaceImageUrl, ")
        append("additionalEnvironmentVariables=$additionalEnvironmentVariables, ")
        append("additionalSystemPrompt=$additionalSystemPrompt, ")
        append("mcpServers=$mcpServers, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    /**
     * Maps are compared by content through Map.equals, so entry order does not matter; the first
     * mismatching field ends the check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskSessionSpecV1) return false
        if (agentId != other.agentId) return false
        if (launchConfig != other.launchConfig) return false
        if (envConfigId != other.envConfigId) return false
        if (environmentConfigFallbackMode != other.environmentConfigFallbackMode) return false
        if (workspaceImageUrl != other.workspaceImageUrl) return false
        if (additionalEnvironmentVariables != other.additionalEnvironmentVariables) return false
        if (additionalSystemPrompt != other.additionalSystemPrompt) return false
        if (mcpServers != other.mcpServers) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    /**
     * Folds fields in the same order as equals, with null adding 0. With only agentId (hash h) and
     * launchConfig (hash L) set, the result is (31h + L) multiplied by 31 seven more times,
     * wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = agentId.hashCode()
        result = 31 * result + launchConfig.hashCode()
        result = 31 * result + (envConfigId?.hashCode() ?: 0)
        result = 31 * result + (environmentConfigFallbackMode?.hashCode() ?: 0)
        result = 31 * result + (workspaceImageUrl?.hashCode() ?: 0)
        result = 31 * result + (additionalEnvironmentVariables?.hashCode() ?: 0)
        result = 31 * result + (additionalSystemPrompt?.hashCode() ?: 0)
        result = 31 * result + (mcpServers?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

    // Mutable builder; agentId and launchConfig must be set before build().
    class Builder {
        /**
         * Reading either lateinit field before it is assigned throws
         * UninitializedPropertyAccessException, which build() raises when one was never set.
         */
        lateinit var agentId: String
        lateinit var launchConfig: TaskSessionSpecV1LaunchConfig
        var envConfigId: String? = null
        var environmentConfigFallbackMode: TaskSessionSpecEnvironmentConfigFallbackMode? = null
        var workspaceImageUrl: String? = null
        var additionalEnvironmentVariables: Map<String, String>? = null
        var additionalSystemPrompt: String? = null
        var mcpServers: Map<String, JsonElement>? = null
        var vcsSettings: TaskSessionSpecVcsSettings? = null

        /**
         * Arguments are positional in constructor order; several are String?, so reordering them
         * would swap values without any compile error.
         */
        internal fun build(): TaskSessionSpecV1 = TaskSessionSpecV1(
            agentId,
            launchConfig,
            envConfigId,
            environmentConfigFallbackMode,
            workspaceImageUrl,
            additionalEnvironmentVariables,
            additionalSystemPrompt,
            mcpServers,
            vcsSettings
        )
    }
}
