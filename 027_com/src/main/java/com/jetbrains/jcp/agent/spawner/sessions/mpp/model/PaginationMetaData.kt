/*
 * Describes one page of a listing: the request's offset and limit plus totalItems, each serialized
 * under the same key. Equality and hashing cover all three ints, and Builder gathers them for the
 * block-style factory.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class PaginationMetaData(
    @SerialName("offset") public val offset: Int,
    @SerialName("limit") public val limit: Int,
    @SerialName("totalItems") public val totalItems: Int
) {

    override fun toString(): String = buildString {
        append("PaginationMetaData(")
        append("offset=$offset, ")
        append("limit=$limit, ")
        append("totalItems=$totalItems")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaginationMetaData) return false
        if (offset != other.offset) return false
        if (limit != other.limit) return false
        if (totalItems != other.totalItems) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the three ints in declaration order. For example, offset 0, limit 10 and
        // totalItems 25 give (0*31+10)*31+25 = 335.
        var result = offset.hashCode()
        result = 31 * result + limit.hashCode()
        result = 31 * result + totalItems.hashCode()
        return result
    }

    public class Builder {
        /**
         * Delegates.notNull makes reading a property before it is assigned throw
         * IllegalStateException, so build fails if the block left any of the three unset.
         */
        public var offset: Int by Delegates.notNull()

        public var limit: Int by Delegates.notNull()

        public var totalItems: Int by Delegates.notNull()

        internal fun build(): PaginationMetaData {
            return PaginationMetaData(this.offset, this.limit, this.totalItems)
        }
    }

    public companion object
}
