/*
 * Serializable, deprecated pair of name and content strings, both required, stored under the JSON
 * keys name and content. Equality and hashing compare both fields. The Builder collects them for
 * the block-style factory.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Deprecated(message = "This schema is deprecated.", level = DeprecationLevel.WARNING)
@Serializable
class PromptAttachment (
    @SerialName("name")
    val name: String,
    @SerialName("content")
    val content: String
) {
    override fun toString(): String = buildString {
        append("PromptAttachment(")
        append("name=$name, ")
        append("content=$content")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromptAttachment) return false
        if (name != other.name) return false
        if (content != other.content) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Folds with multiplier 31: name's hash times 31 plus content's hash, so field order
        // affects the result.
        result = 31 * result + content.hashCode()
        return result
    }

    class Builder internal constructor() {
        lateinit var name: String

        lateinit var content: String

        /**
         * Both properties are lateinit, so build throws UninitializedPropertyAccessException if
         * the block leaves either unset.
         */
        internal fun build(): PromptAttachment = PromptAttachment(
            name = name,
            content = content,
        )
    }
}
