/*
 * Holds the launch settings for a task session: a required prompt plus optional model, attachment,
 * permission, system-prompt and agent fields, most marked deprecated. Instances come either from
 * kotlinx.serialization decoding, keyed by the SerialName values, or from the nested Builder,
 * whose fields are set and then passed to build(). The hand-written equals, hashCode and toString
 * all cover the same seven properties, so they stay consistent with each other.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only prompt has no default, so decoding input that lacks "prompt" fails, while any absent
 * optional key becomes null.
 */
@Serializable
class TaskSessionSpecLaunchConfig(
    @SerialName("prompt") 
    val prompt: kotlin.String,
    @SerialName("modelId") @Deprecated(message = "This property is deprecated.") 
    val modelId: kotlin.String? = null,
    @SerialName("attachments") @Deprecated(message = "This property is deprecated.") 
    val attachments: kotlin.collections.List<TaskSessionSpecLaunchConfigAttachmentsInner>? = null,
    @SerialName("permissionMode") @Deprecated(message = "This property is deprecated.") 
    val permissionMode: kotlin.String? = null,
    @SerialName("sessionConfigOptions") 
    val sessionConfigOptions: TaskSessionSpecLaunchConfigSessionConfigOptions? = null,
    @SerialName("additionalSystemPrompts") @Deprecated(message = "This property is deprecated.") 
    val additionalSystemPrompts: kotlin.collections.List<kotlin.String>? = null,
    @SerialName("customAgentConfig") 
    val customAgentConfig: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
) {

    /**
     * Every property is printed, null ones as "null", and the lists and map through their own
     * toString.
     */
    override fun toString(): kotlin.String = buildString {
        append("TaskSessionSpecLaunchConfig(")
        append("prompt=$prompt, ")
        append("modelId=$modelId, ")
        append("attachments=$attachments, ")
        append("permissionMode=$permissionMode, ")
        append("sessionConfigOptions=$sessionConfigOptions, ")
        append("additionalSystemPrompts=$additionalSystemPrompts, ")
        append("customAgentConfig=$customAgentConfig")
        append(")")
    }

    /**
     * Compares all seven properties by value, so lists and maps with equal contents count as
     * equal.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is TaskSessionSpecLaunchConfig) return false
        if (prompt != other.prompt) return false
        if (modelId != other.modelId) return false
        if (attachments != other.attachments) return false
        if (permissionMode != other.permissionMode) return false
        if (sessionConfigOptions != other.sessionConfigOptions) return false
        if (additionalSystemPrompts != other.additionalSystemPrompts) return false
        if (customAgentConfig != other.customAgentConfig) return false
        return true
    }

    /**
     * Each null property adds 0 before the next multiply by 31, so a config with only a prompt
     * hashes to prompt.hashCode() * 31^6, with Int overflow wrapping.
     */
    override fun hashCode(): kotlin.Int {
        var result = prompt.hashCode()
        result = 31 * result + (modelId?.hashCode() ?: 0)
        result = 31 * result + (attachments?.hashCode() ?: 0)
        result = 31 * result + (permissionMode?.hashCode() ?: 0)
        result = 31 * result + (sessionConfigOptions?.hashCode() ?: 0)
        result = 31 * result + (additionalSystemPrompts?.hashCode() ?: 0)
        result = 31 * result + (customAgentConfig?.hashCode() ?: 0)
        return result
    }

    class Builder() {
        /**
         * Reading this in build() before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var prompt: kotlin.String
        @Deprecated(message = "This property is deprecated.")
        var modelId: kotlin.String? = null
        @Deprecated(message = "This property is deprecated.")
        var attachments: kotlin.collections.List<TaskSessionSpecLaunchConfigAttachmentsInner>? = null
        @Deprecated(message = "This property is deprecated.")
        var permissionMode: kotlin.String? = null
        var sessionConfigOptions: TaskSessionSpecLaunchConfigSessionConfigOptions? = null
        @Deprecated(message = "This property is deprecated.")
        var additionalSystemPrompts: kotlin.collections.List<kotlin.String>? = null
        var customAgentConfig: kotlin.collections.Map<kotlin.String, kotlin.String>? = null

        /**
         * Passes the arguments by position, and modelId and permissionMode are both String?, so a
         * change to the constructor order would still compile but swap values unless this list
         * changes too.
         */
        internal fun build(): TaskSessionSpecLaunchConfig {
            return TaskSessionSpecLaunchConfig(
                prompt,
                modelId,
                attachments,
                permissionMode,
                sessionConfigOptions,
                additionalSystemPrompts,
                customAgentConfig
            )
        }
    }
}
