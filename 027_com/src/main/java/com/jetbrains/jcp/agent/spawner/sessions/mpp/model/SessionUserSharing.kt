/*
 * Wraps a serializable list of shared subjects in a value type whose equality, hash and text form
 * all come from that list, and offers a builder-lambda factory for constructing it.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class SessionUserSharing (
    @SerialName("subjects")
    public val subjects: List<SessionSharedSubject>,
) {
    override fun toString(): String = buildString {
        append("SessionUserSharing(")
        append("subjects=$subjects")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionUserSharing) return false
        if (subjects != other.subjects) return false
        return true
    }

    override fun hashCode(): Int {
        val result = subjects.hashCode()
        return result
    }

    public class Builder {
        /**
         * Must be assigned inside the builder block, because build reads it and an unset lateinit
         * throws UninitializedPropertyAccessException.
         */
        public lateinit var subjects: List<SessionSharedSubject>

        internal fun build(): SessionUserSharing = SessionUserSharing(subjects)
    }
}

/**
 * Runs the block on a fresh Builder, then builds.
 */
public fun SessionUserSharing(block: SessionUserSharing.Builder.() -> Unit): SessionUserSharing =
    SessionUserSharing.Builder().apply(block).build()
