/*
 * Models an owner reference as two strings, entityType and entityId, serialized under those same
 * keys. Equality, hashing and toString all use both fields, and Builder lets callers set them
 * inside a block.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class OwnerEntity(
    @SerialName("entityType") public val entityType: String,
    @SerialName("entityId") public val entityId: String
) {

    override fun toString(): String = buildString {
        append("OwnerEntity(")
        append("entityType=$entityType, ")
        append("entityId=$entityId")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OwnerEntity) return false
        if (entityType != other.entityType) return false
        if (entityId != other.entityId) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes both field hashes in the same order that equals compares them, so equal objects
        // always get equal hashes.
        var result = entityType.hashCode()
        result = 31 * result + entityId.hashCode()
        return result
    }

    public class Builder {
        /**
         * Both properties are lateinit, so build throws UninitializedPropertyAccessException if
         * the block left either one unset.
         */
        public lateinit var entityType: String

        public lateinit var entityId: String

        internal fun build(): OwnerEntity {
            return OwnerEntity(this.entityType, this.entityId)
        }
    }

    public companion object
}
