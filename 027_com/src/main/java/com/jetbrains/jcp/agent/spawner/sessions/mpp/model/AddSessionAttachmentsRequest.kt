/*
 * Carries the list of attachment declarations for a request, serialized by kotlinx.serialization
 * under the key "attachments", with equality and hashing based only on that list and a Builder for
 * DSL-style construction.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AddSessionAttachmentsRequest(
    @SerialName("attachments")
    val attachments: List<AttachmentDeclaration>
) {
    override fun toString(): String = buildString {
        append("AddSessionAttachmentsRequest(")
        append("attachments=$attachments")
        append(")")
    }

    /**
     * Two requests are equal when their attachment lists are equal, so the order of the list
     * matters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddSessionAttachmentsRequest) return false
        if (attachments != other.attachments) return false
        return true
    }

    override fun hashCode(): Int {
        val result = attachments.hashCode()
        return result
    }

    class Builder {
        /**
         * Being lateinit, this must be set in the block, or build() throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var attachments: List<AttachmentDeclaration>
        internal fun build(): AddSessionAttachmentsRequest = AddSessionAttachmentsRequest(
            attachments = attachments
        )
    }
}
