/*
 * Describes a request to launch an agent on a repository as a JSON-serializable value, with four
 * required properties and optional settings that default to null. Equality, hashing and toString
 * all cover every property, including the deprecated orgProjectId. Instances come either from the
 * constructor or from the top-level LaunchAgentRequest { ... } function. That function fills a
 * fresh Builder in the lambda and then calls its internal build(), and the four lateinit
 * properties must be set in that lambda before build() reads them.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class LaunchAgentRequest(
    @SerialName("repositoryUrl")
    val repositoryUrl: String,
    @SerialName("agentId")
    val agentId: String,
    @SerialName("launchConfig")
    val launchConfig: LaunchRequestConfig,
    @SerialName("clientInfo")
    val clientInfo: ClientInfo,
    @SerialName("additionalRepos")
    val additionalRepos: List<LaunchAgentRequestRepository>? = null,
    @SerialName("ref")
    val ref: String? = null,
    @SerialName("commitHash")
    val commitHash: String? = null,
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
    @SerialName("inactivityTimeoutSeconds")
    val inactivityTimeoutSeconds: Long? = null,
    @SerialName("mcpServers")
    val mcpServers: Map<String, JsonElement>? = null,
    @SerialName("vcsSettings")
    val vcsSettings: VcsSettings? = null,
    @SerialName("orgProjectId")
    @Deprecated("This property is deprecated.")
    val orgProjectId: String? = null,
) {
    override fun toString(): String = buildString {
        append("LaunchAgentRequest(")
        append("repositoryUrl=$repositoryUrl, ")
        append("agentId=$agentId, ")
        append("launchConfig=$launchConfig, ")
        append("clientInfo=$clientInfo, ")
        append("additionalRepos=$additionalRepos, ")
        append("ref=$ref, ")
        append("commitHash=$commitHash, ")
        append("envConfigId=$envConfigId, ")
        append("environmentConfigFallbackMode=$environmentConfigFallbackMode, ")
        append("aiPlatformToken=$aiPlatformToken, ")
        append("tokens=$tokens, ")
        append("workspaceImageUrl=$workspaceImageUrl, ")
        append("additionalEnvironmentVariables=$additionalEnvironmentVariables, ")
        append("additionalSystemPrompt=$additionalSystemPrompt, ")
        append("inactivityTimeoutSeconds=$inactivityTimeoutSeconds, ")
        append("mcpServers=$mcpServers, ")
        append("vcsSettings=$vcsSettings, ")
        append("orgProjectId=$orgProjectId")
        append(")")
    }

    // Compares all eighteen properties in declaration order and returns false at the first
    // difference; the list and map properties compare by content rather than by identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchAgentRequest) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (agentId != other.agentId) return false
        if (launchConfig != other.launchConfig) return false
        if (clientInfo != other.clientInfo) return false
        if (additionalRepos != other.additionalRepos) return false
        if (ref != other.ref) return false
        if (commitHash != other.commitHash) return false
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
        if (orgProjectId != other.orgProjectId) return false
        return true
    }

    // Folds in the same eighteen properties as equals, so equal requests always hash equally. Each
    // step is result = 31 * result + h, with 0 for a null optional, so with every optional null
    // the value is ((r*31 + a)*31 + l)*31 + c multiplied by 31 fourteen more times, in Int
    // arithmetic that wraps on overflow.
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + agentId.hashCode()
        result = 31 * result + launchConfig.hashCode()
        result = 31 * result + clientInfo.hashCode()
        result = 31 * result + (additionalRepos?.hashCode() ?: 0)
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (commitHash?.hashCode() ?: 0)
        result = 31 * result + (envConfigId?.hashCode() ?: 0)
        result = 31 * result + (environmentConfigFallbackMode?.hashCode() ?: 0)
        result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
        result = 31 * result + (tokens?.hashCode() ?: 0)
        result = 31 * result + (workspaceImageUrl?.hashCode() ?: 0)
        result = 31 * result + (additionalEnvironmentVariables?.hashCode() ?: 0)
        result = 31 * result + (additionalSystemPrompt?.hashCode() ?: 0)
        // A Long contributes its JVM hash, which combines its high and low 32 bits into one Int.
        result = 31 * result + (inactivityTimeoutSeconds?.hashCode() ?: 0)
        result = 31 * result + (mcpServers?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        result = 31 * result + (orgProjectId?.hashCode() ?: 0)
        return result
    }

    // Mutable holder for the lambda form of construction. The four lateinit properties have no
    // default and must be assigned before build(), while every other property starts at null, the
    // same as the constructor default.
    class Builder() {
        lateinit var repositoryUrl: String
        lateinit var agentId: String
        lateinit var launchConfig: LaunchRequestConfig
        lateinit var clientInfo: ClientInfo
        var additionalRepos: List<LaunchAgentRequestRepository>? = null
        var ref: String? = null
        var commitHash: String? = null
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
         * Still passed to build(), so it is still serialized, compared and hashed; the annotation
         * only warns code that sets it.
         */
        @Deprecated("This property is deprecated.")
        var orgProjectId: String? = null
        /**
         * Reading an unassigned lateinit property here throws
         * UninitializedPropertyAccessException, so a lambda that omits a required property fails
         * at build time instead of producing a partial request. Internal visibility leaves the
         * top-level function as the only route to this from other modules.
         */
        internal fun build(): LaunchAgentRequest {
            return LaunchAgentRequest(
                repositoryUrl = repositoryUrl,
                agentId = agentId,
                launchConfig = launchConfig,
                clientInfo = clientInfo,
                additionalRepos = additionalRepos,
                ref = ref,
                commitHash = commitHash,
                envConfigId = envConfigId,
                environmentConfigFallbackMode = environmentConfigFallbackMode,
                aiPlatformToken = aiPlatformToken,
                tokens = tokens,
                workspaceImageUrl = workspaceImageUrl,
                additionalEnvironmentVariables = additionalEnvironmentVariables,
                additionalSystemPrompt = additionalSystemPrompt,
                inactivityTimeoutSeconds = inactivityTimeoutSeconds,
                mcpServers = mcpServers,
                vcsSettings = vcsSettings,
                orgProjectId = orgProjectId,
            )
        }
    }
}

/**
 * Shares the class name so call sites read like a constructor taking a lambda, e.g.
 * LaunchAgentRequest { repositoryUrl = ...; agentId = ...; launchConfig = ...; clientInfo = ... }.
 * A new Builder is created on each call, used as the receiver of block, then built and dropped.
 */
fun LaunchAgentRequest(block: LaunchAgentRequest.Builder.() -> Unit): LaunchAgentRequest = LaunchAgentRequest.Builder().apply(block).build()
