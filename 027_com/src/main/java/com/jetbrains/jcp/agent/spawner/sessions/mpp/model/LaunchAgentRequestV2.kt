/*
 * Defines the request body for launching an agent session, serialized with kotlinx.serialization.
 * Three fields are required; the rest default to null, so a decoded request may leave them out.
 * The class writes its own toString, equals and hashCode rather than being a data class, and
 * toString masks the token values. The nested Builder gathers the fields in mutable properties,
 * and its internal build() passes them to the constructor.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * mcpServers holds each server's configuration as a raw JsonElement, so any shape of server object
 * is kept as-is when decoding and encoding.
 */
@Serializable
class LaunchAgentRequestV2(
    @SerialName("agentId")
    val agentId: String,
    @SerialName("launchConfig")
    val launchConfig: LaunchRequestConfigV2,
    @SerialName("clientInfo")
    val clientInfo: ClientInfo,
    @SerialName("repositories")
    val repositories: List<LaunchAgentRequestRepositoryV2>? = null,
    @SerialName("envConfigId")
    val envConfigId: String? = null,
    @SerialName("environmentConfigFallbackMode")
    val environmentConfigFallbackMode: EnvironmentConfigFallbackMode? = null,
    @SerialName("aiPlatformToken")
    val aiPlatformToken: String? = null,
    @SerialName("tokens")
    val tokens: Map<String, String>? = null,
    @SerialName("workspaceImageUrl")
    val workspaceImageUrl: String? = null,

    @SerialName("additionalEnvironmentVariables")
    val additionalEnvironmentVariables: Map<String, String>? = null,

    @SerialName("additionalSystemPrompt")
    val additionalSystemPrompt: String? = null,

    // inactivity timeout for the session
    @SerialName("inactivityTimeoutSeconds")
    val inactivityTimeoutSeconds: Long? = null,

    // MCP Server configurations - JSON objects keyed by server name
    @SerialName("mcpServers")
    val mcpServers: Map<String, JsonElement>? = null,

    @SerialName("vcsSettings")
    val vcsSettings: VcsSettings? = null
){
    /**
     * Prints every field, but hides the secrets: a non-null aiPlatformToken prints as "***" and a
     * null one as "null". tokens keeps its keys and masks each value, so {"a" to "x"} prints as
     * {a=***}. All other maps, including additionalEnvironmentVariables and mcpServers, print in
     * full.
     */
    override fun toString(): String = buildString {
        append("LaunchAgentRequestV2(")
        append("agentId=$agentId, ")
        append("launchConfig=$launchConfig, ")
        append("clientInfo=$clientInfo, ")
        append("repositories=$repositories, ")
        append("envConfigId=$envConfigId, ")
        append("environmentConfigFallbackMode=$environmentConfigFallbackMode, ")
        append("aiPlatformToken=${aiPlatformToken?.let { "***" }}, ")
        append("tokens=${tokens?.mapValues { "***" }}, ")
        append("workspaceImageUrl=$workspaceImageUrl, ")
        append("additionalEnvironmentVariables=$additionalEnvironmentVariables, ")
        append("additionalSystemPrompt=$additionalSystemPrompt, ")
        append("inactivityTimeoutSeconds=$inactivityTimeoutSeconds, ")
        append("mcpServers=$mcpServers, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    /**
     * Compares all fourteen fields, the secret ones included, using == on lists and maps. Two
     * requests that differ only in a token are therefore unequal, even though their toString
     * output is the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchAgentRequestV2) return false
        if (agentId != other.agentId) return false
        if (launchConfig != other.launchConfig) return false
        if (clientInfo != other.clientInfo) return false
        if (repositories != other.repositories) return false
        if (envConfigId != other.envConfigId) return false
        if (environmentConfigFallbackMode != other.environmentConfigFallbackMode) return false
        if (aiPlatformToken != other.aiPlatformToken) return false
        if (tokens != other.tokens) return false
        if (workspaceImageUrl != other.workspaceImageUrl) return false
        if (additionalEnvironmentVariables != other.additionalEnvironmentVariables) return false
        if (additionalSystemPrompt != other.additionalSystemPrompt) return false
        if (inactivityTimeoutSeconds != other.inactivityTimeoutSeconds) return false
        if (mcpServers != other.mcpServers) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    /**
     * Combines the same fields that equals compares, in constructor order, with the usual 31
     * multiplier, and a null field adds 0. For example, if every field after agentId were null,
     * the result would be agentId.hashCode() times 31 to the power 13, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = agentId.hashCode()
        result = 31 * result + launchConfig.hashCode()
        result = 31 * result + clientInfo.hashCode()
        result = 31 * result + (repositories?.hashCode() ?: 0)
        result = 31 * result + (envConfigId?.hashCode() ?: 0)
        result = 31 * result + (environmentConfigFallbackMode?.hashCode() ?: 0)
        result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
        result = 31 * result + (tokens?.hashCode() ?: 0)
        result = 31 * result + (workspaceImageUrl?.hashCode() ?: 0)
        result = 31 * result + (additionalEnvironmentVariables?.hashCode() ?: 0)
        result = 31 * result + (additionalSystemPrompt?.hashCode() ?: 0)
        result = 31 * result + (inactivityTimeoutSeconds?.hashCode() ?: 0)
        result = 31 * result + (mcpServers?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

    /**
     * Collects the fields one at a time before creating the immutable request. Its defaults match
     * the constructor's null defaults.
     */
    class Builder {
        /**
         * These three lateinit properties have no default, so build() throws
         * UninitializedPropertyAccessException if any of them was not set.
         */
        lateinit var agentId: String
        lateinit var launchConfig: LaunchRequestConfigV2
        lateinit var clientInfo: ClientInfo
        var repositories: List<LaunchAgentRequestRepositoryV2>? = null
        var envConfigId: String? = null
        var environmentConfigFallbackMode: EnvironmentConfigFallbackMode? = null
        var aiPlatformToken: String? = null
        var tokens: Map<String, String>? = null
        var workspaceImageUrl: String? = null
        var additionalEnvironmentVariables: Map<String, String>? = null
        var additionalSystemPrompt: String? = null
        var inactivityTimeoutSeconds: Long? = null
        var mcpServers: Map<String, JsonElement>? = null
        var vcsSettings: VcsSettings? = null

        /**
         * Passes the arguments by position, so their order must follow the constructor's. A new
         * field must be added here and also to equals, hashCode and toString, or those methods
         * will silently leave it out. Being internal, build() can be called only from within the
         * same module.
         */
        internal fun build(): LaunchAgentRequestV2 {
            return LaunchAgentRequestV2(
                agentId,
                launchConfig,
                clientInfo,
                repositories,
                envConfigId,
                environmentConfigFallbackMode,
                aiPlatformToken,
                tokens,
                workspaceImageUrl,
                additionalEnvironmentVariables,
                additionalSystemPrompt,
                inactivityTimeoutSeconds,
                mcpServers,
                vcsSettings,
            )
        }
    }
}
