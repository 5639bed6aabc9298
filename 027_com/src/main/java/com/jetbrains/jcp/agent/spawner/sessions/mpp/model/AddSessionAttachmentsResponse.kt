/*
 * Holds the attachment upload entries returned in a response under the serialized key attachments.
 * Equality, hashing and the text form all come from that list, and a builder backs the DSL
 * function of the same name.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AddSessionAttachmentsResponse(
    @SerialName("attachments")
    val attachments: List<AttachmentUploadInfo>
) {
    override fun toString(): String = buildString {
        append("AddSessionAttachmentsResponse(")
        append("attachments=$attachments")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddSessionAttachmentsResponse) return false
        if (attachments != other.attachments) return false
        return true
    }

    override fun hashCode(): Int {
        val result = attachments.hashCode()
        return result
    }

    class Builder {
        /**
         * Must be assigned before build runs, since reading an unset lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var attachments: List<AttachmentUploadInfo>

        internal fun build(): AddSessionAttachmentsResponse = AddSessionAttachmentsResponse(attachments)
    }
}
