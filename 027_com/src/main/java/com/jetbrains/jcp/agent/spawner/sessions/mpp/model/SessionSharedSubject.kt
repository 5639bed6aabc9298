/*
 * Pairs an id string with a SessionSharedSubjectType as a serializable value under the keys id and
 * type, with equality and hashing over both fields. The top-level builder function fills a Builder
 * through a block and builds it once the block returns.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class SessionSharedSubject(
    @SerialName("id")
    public val id: String,
    @SerialName("type")
    public val type: SessionSharedSubjectType,
) {
    override fun toString(): String = buildString {
        append("SessionSharedSubject(")
        append("id=$id, ")
        append("type=$type")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionSharedSubject) return false
        if (id != other.id) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Uses the usual 31-multiplier combination, so an equal id and type always give equal
        // hashes; for example, the same id with USER and GROUP usually hashes differently.
        result = 31 * result + type.hashCode()
        return result
    }

    public class Builder {
        public lateinit var id: String

        public lateinit var type: SessionSharedSubjectType

        /**
         * Both lateinit fields must be set by the block; otherwise this throws on the first unset
         * one.
         */
        internal fun build(): SessionSharedSubject = SessionSharedSubject(
            id = this.id,
            type = this.type,
        )
    }
}

public fun SessionSharedSubject(block: SessionSharedSubject.Builder.() -> Unit): SessionSharedSubject {
    val builder = SessionSharedSubject.Builder()
    builder.block()
    return builder.build()
}
