/*
 * Models the JSON body for resuming a session with kotlinx.serialization. Every field is nullable
 * and defaults to null, so a missing key decodes to null. Equality, hashing and toString are
 * written out by hand over all four fields, which gives value semantics like a data class but
 * without copy or componentN. A request is built either through the constructor or through the
 * nested Builder, whose build is reached by way of the top-level DSL function.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
public class ResumeSessionRequest(
    @SerialName("launchConfig")
    public val launchConfig: LaunchRequestConfig? = null,
    @SerialName("aiPlatformToken")
    public val aiPlatformToken: String? = null,
    @SerialName("tokens")
    public val tokens: Map<String, String>? = null,
    @SerialName("mcpServers")
    public val mcpServers: Map<String, JsonElement>? = null,
) {
    public override fun toString(): String = buildString {  
        append("ResumeSessionRequest(")
        append("launchConfig=${ launchConfig }, ")
        append("aiPlatformToken=${ aiPlatformToken }, ")
        append("tokens=${ tokens }, ")
        append("mcpServers=${ mcpServers }")
        append(")")
    }
    
    public override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is ResumeSessionRequest) return false  
        if(launchConfig != other.launchConfig) return false 
        if(aiPlatformToken != other.aiPlatformToken) return false 
        if(tokens != other.tokens) return false 
        if(mcpServers != other.mcpServers) return false 
        return true
    }
    
    /**
     * This folds the fields with the usual 31 multiplier, and a null field adds 0, so a request
     * with every field null hashes to 0, which fits equals.
     */
    public override fun hashCode(): Int {
        var result = launchConfig?.hashCode() ?: 0
        result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
        result = 31 * result + (tokens?.hashCode() ?: 0)
        result = 31 * result + (mcpServers?.hashCode() ?: 0)
        return result
    }
    
    public class Builder() {
        public var launchConfig: LaunchRequestConfig? = null
        
        public var aiPlatformToken: String? = null
        
        public var tokens: Map<String, String>? = null
        
        public var mcpServers: Map<String, JsonElement>? = null
        
        /**
         * Because this is internal, code outside the module can use the Builder only through the
         * DSL function, which calls build after running the block.
         */
        internal fun build(): ResumeSessionRequest = ResumeSessionRequest(
            launchConfig = launchConfig,
            aiPlatformToken = aiPlatformToken,
            tokens = tokens,
            mcpServers = mcpServers
        )
    }
}
