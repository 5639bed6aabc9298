/*
 * Holds one launch-config file attachment as a serializable pair of name and content strings,
 * compared by value, with a Builder whose lateinit fields are filled before build.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * File attachment of a launch config
 * @param name File name
 * @param content File content
 */
@Serializable
@Deprecated(message = "This schema is deprecated.")
class TaskSessionSpecLaunchConfigAttachmentsInner (
    @SerialName("name")
    val name: kotlin.String,
    @SerialName("content")
    val content: kotlin.String
) {

    /**
     * Prints the whole content string, so the output grows with the attachment size.
     */
    override fun toString(): String = buildString {
        append("TaskSessionSpecLaunchConfigAttachmentsInner(")
        append("name=$name, ")
        append("content=$content")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskSessionSpecLaunchConfigAttachmentsInner) return false
        if (name != other.name) return false
        if (content != other.content) return false
        return true
    }

    /**
     * Combines name then content with multiplier 31, using the same fields equals compares, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    class Builder () {
        lateinit var name: kotlin.String
        lateinit var content: kotlin.String
        /**
         * Reading an unset lateinit field throws UninitializedPropertyAccessException, so both
         * fields must be assigned before this runs.
         */
        internal fun build(): TaskSessionSpecLaunchConfigAttachmentsInner = TaskSessionSpecLaunchConfigAttachmentsInner(
            name = name,
            content = content,
        )
    }
}
