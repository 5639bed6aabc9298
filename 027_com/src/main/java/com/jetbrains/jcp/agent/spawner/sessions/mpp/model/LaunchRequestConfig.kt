/*
 * Models a serializable launch request holding a required prompt and optional settings, several
 * marked deprecated, with hand-written value semantics and a mutable Builder. The caller sets
 * properties on the Builder, and build passes each one unchanged to the constructor. The inline
 * factory in the companion file is the intended caller of build. Equality and hashing both cover
 * all seven fields, so they stay consistent.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except prompt has a default of null, so only prompt is required when decoding, and
 * missing optional keys become null.
 */
@Serializable
class LaunchRequestConfig(
    @SerialName("prompt")
    val prompt: String,

    @SerialName("modelId")
    @Deprecated(message = "This property is deprecated.")
    val modelId: String? = null,

    @SerialName("attachments")
    @Deprecated(message = "This property is deprecated.")
    val attachments: List<PromptAttachment>? = null,

    @SerialName("permissionMode")
    @Deprecated(message = "This property is deprecated.")
    val permissionMode: String? = null,

    @SerialName("sessionConfigOptions")
    val sessionConfigOptions: SessionConfigOptions? = null,

    @SerialName("additionalSystemPrompts")
    @Deprecated(message = "This property is deprecated.")
    val additionalSystemPrompts: List<String>? = null,

    @SerialName("customAgentConfig")
    val customAgentConfig: Map<String, String>? = null,
) {
    /**
     * Prints all seven fields in declaration order, including the full prompt text and any custom
     * agent config entries.
     */
    override fun toString(): String = buildString {
        append("LaunchRequestConfig(")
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
     * Compares fields one by one with each field's own equals, so two nulls match and a null never
     * matches a non-null value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchRequestConfig) return false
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
     * Folds the fields in declaration order with multiplier 31, and a null field adds 0. For
     * example, with every optional field null, the result is prompt.hashCode() times 31 to the
     * sixth power, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = prompt.hashCode()
        result = 31 * result + (modelId?.hashCode() ?: 0)
        result = 31 * result + (attachments?.hashCode() ?: 0)
        result = 31 * result + (permissionMode?.hashCode() ?: 0)
        result = 31 * result + (sessionConfigOptions?.hashCode() ?: 0)
        result = 31 * result + (additionalSystemPrompts?.hashCode() ?: 0)
        result = 31 * result + (customAgentConfig?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Has no default value, so build throws UninitializedPropertyAccessException if the
         * caller's block never assigns prompt.
         */
        lateinit var prompt: String

        @Deprecated(message = "This property is deprecated.")
        var modelId: String? = null

        @Deprecated(message = "This property is deprecated.")
        var attachments: List<PromptAttachment>? = null

        @Deprecated(message = "This property is deprecated.")
        var permissionMode: String? = null

        var sessionConfigOptions: SessionConfigOptions? = null

        @Deprecated(message = "This property is deprecated.")
        var additionalSystemPrompts: List<String>? = null

        var customAgentConfig: Map<String, String>? = null

        /**
         * PublishedApi lets the public inline factory call this internal method from other
         * modules.
         */
        @PublishedApi
        internal fun build(): LaunchRequestConfig {
            return LaunchRequestConfig(
                prompt = prompt,
                modelId = modelId,
                attachments = attachments,
                permissionMode = permissionMode,
                sessionConfigOptions = sessionConfigOptions,
                additionalSystemPrompts = additionalSystemPrompts,
                customAgentConfig = customAgentConfig
            )
        }
    }
}
