/*
 * Serializable page marker whose only data is an optional cursor under the JSON key nextCursor,
 * defaulting to null. Text form, equality and hash all derive from that one field. The nested
 * Builder, whose build is internal, lets the block-style factory assemble instances.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaginationMetaDataV2 (
    @SerialName("nextCursor")
    val nextCursor: String? = null
) {
    override fun toString(): String = buildString {
        append("PaginationMetaDataV2(")
        append("nextCursor=$nextCursor")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaginationMetaDataV2) return false
        if (nextCursor != other.nextCursor) return false
        return true
    }

    override fun hashCode(): Int {
        // A null cursor hashes to 0, matching equals, which treats two null cursors as equal.
        val result = nextCursor?.hashCode() ?: 0
        return result
    }

    class Builder internal constructor() {
        var nextCursor: String? = null

        internal fun build(): PaginationMetaDataV2 = PaginationMetaDataV2(
            nextCursor = nextCursor,
        )
    }
}
