/*
 * Describes a JSON-serializable request for cloning an agent session, with each property's JSON
 * key fixed by @SerialName so renaming a Kotlin property does not change the wire format. Only
 * clientInfo is required, and every other field defaults to null. The class defines value
 * semantics by hand through equals, hashCode and toString, which all cover the same ten
 * properties. The nested Builder lets callers set fields one by one before build() creates the
 * immutable request.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A request to clone an agent session.
 */
@Serializable
public class CloneSessionRequest(
    @SerialName("clientInfo")
    public val clientInfo: ClientInfo,
    @SerialName("repositories")
    public val repositories: List<LaunchAgentRequestRepositoryV2>? = null,
    @SerialName("envConfigId")
    public val envConfigId: String? = null,
    @SerialName("launchConfig")
    public val launchConfig: LaunchRequestConfigV2? = null,
    @SerialName("aiPlatformToken")
    public val aiPlatformToken: String? = null,
    @SerialName("tokens")
    public val tokens: Map<String, String>? = null,
    @SerialName("additionalEnvironmentVariables")
    public val additionalEnvironmentVariables: Map<String, String>? = null,
    /**
     * Agent session will be terminated after being inactive for that time.
     */
    @SerialName("inactivityTimeoutSeconds")
    public val inactivityTimeoutSeconds: Long? = null,
    @SerialName("mcpServers")
    public val mcpServers: Map<String, JsonElement>? = null,
    @SerialName("vcsSettings")
    public val vcsSettings: VcsSettings? = null,
) {
    /**
     * Prints every property in declaration order as name=value, separated by ", ", and writes
     * unset optional fields as null.
     */
    override fun toString(): String = buildString {
        append("CloneSessionRequest(")
        append("clientInfo=$clientInfo, ")
        append("repositories=$repositories, ")
        append("envConfigId=$envConfigId, ")
        append("launchConfig=$launchConfig, ")
        append("aiPlatformToken=$aiPlatformToken, ")
        append("tokens=$tokens, ")
        append("additionalEnvironmentVariables=$additionalEnvironmentVariables, ")
        append("inactivityTimeoutSeconds=$inactivityTimeoutSeconds, ")
        append("mcpServers=$mcpServers, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    /**
     * The identity check is a shortcut, and then each property is compared with ==, so lists and
     * maps match by content. Because the class is final, the is-check accepts only
     * CloneSessionRequest instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloneSessionRequest) return false
        if (clientInfo != other.clientInfo) return false
        if (repositories != other.repositories) return false
        if (envConfigId != other.envConfigId) return false
        if (launchConfig != other.launchConfig) return false
        if (aiPlatformToken != other.aiPlatformToken) return false
        if (tokens != other.tokens) return false
        if (additionalEnvironmentVariables != other.additionalEnvironmentVariables) return false
        if (inactivityTimeoutSeconds != other.inactivityTimeoutSeconds) return false
        if (mcpServers != other.mcpServers) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    /**
     * Folds the same properties that equals uses, which keeps equal requests equal in hash. A null
     * field contributes 0, so with every optional field null the result is clientInfo.hashCode()
     * multiplied by 31 nine times.
     */
    override fun hashCode(): Int {
        var result = clientInfo.hashCode()
        result = 31 * result + (repositories?.hashCode() ?: 0)
        result = 31 * result + (envConfigId?.hashCode() ?: 0)
        result = 31 * result + (launchConfig?.hashCode() ?: 0)
        result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
        result = 31 * result + (tokens?.hashCode() ?: 0)
        result = 31 * result + (additionalEnvironmentVariables?.hashCode() ?: 0)
        result = 31 * result + (inactivityTimeoutSeconds?.hashCode() ?: 0)
        result = 31 * result + (mcpServers?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

    /**
     * Holds mutable copies of the constructor parameters with the same defaults. clientInfo is
     * lateinit, so calling build() before assigning it throws
     * UninitializedPropertyAccessException.
     */
    public class Builder {
        public lateinit var clientInfo: ClientInfo
        public var repositories: List<LaunchAgentRequestRepositoryV2>? = null
        public var envConfigId: String? = null
        public var launchConfig: LaunchRequestConfigV2? = null
        public var aiPlatformToken: String? = null
        public var tokens: Map<String, String>? = null
        public var additionalEnvironmentVariables: Map<String, String>? = null
        /**
         * Agent session will be terminated after being inactive for that time.
         */
        public var inactivityTimeoutSeconds: Long? = null
        public var mcpServers: Map<String, JsonElement>? = null
        public var vcsSettings: VcsSettings? = null

        /**
         * Passes arguments by position, so their order must match the constructor's parameter
         * order. Visibility is internal, so code outside this module cannot call it.
         */
        internal fun build(): CloneSessionRequest = CloneSessionRequest(
            clientInfo,
            repositories,
            envConfigId,
            launchConfig,
            aiPlatformToken,
            tokens,
            additionalEnvironmentVariables,
            inactivityTimeoutSeconds,
            mcpServers,
            vcsSettings,
        )
    }
}
