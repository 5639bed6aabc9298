/*
 * Serializable declaration of an attachment: its name, its size in bytes and an optional reference
 * URI, under the JSON keys name, sizeBytes and refUri. A missing refUri key decodes to null
 * through the constructor default. Instances are made directly or through the top-level
 * AttachmentDeclaration { } function, which runs the block on a fresh Builder and then calls its
 * internal build(). Equality and hashing cover all three fields.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
public class AttachmentDeclaration(
    @SerialName("name")
    val name: String,
    @SerialName("sizeBytes")
    val sizeBytes: Long,
    @SerialName("refUri")
    val refUri: String? = null,
) {
    override fun toString(): String = buildString {
        append("AttachmentDeclaration(")
        append("name=$name, ")
        append("sizeBytes=$sizeBytes, ")
        append("refUri=$refUri")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachmentDeclaration) return false
        if (name != other.name) return false
        if (sizeBytes != other.sizeBytes) return false
        if (refUri != other.refUri) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + sizeBytes.hashCode()
        // A null refUri adds 0, so it still counts as a distinct value from any set URI.
        result = 31 * result + (refUri?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        public lateinit var name: String
        /**
         * If the block never assigns sizeBytes, build() throws IllegalStateException.
         */
        public var sizeBytes: Long by Delegates.notNull()
        /**
         * refUri is optional and stays null unless the block sets it.
         */
        public var refUri: String? = null

        internal fun build(): AttachmentDeclaration = AttachmentDeclaration(
            name = name,
            sizeBytes = sizeBytes,
            refUri = refUri
        )
    }
}

// Builds an AttachmentDeclaration by applying the block to a fresh Builder.
public fun AttachmentDeclaration(block: AttachmentDeclaration.Builder.() -> Unit): AttachmentDeclaration {
    return AttachmentDeclaration.Builder().apply(block).build()
}
