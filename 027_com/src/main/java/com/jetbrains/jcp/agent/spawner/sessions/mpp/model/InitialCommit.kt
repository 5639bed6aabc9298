/*
 * Holds one commit hash as a serializable BaseStartPoint, with equality on that hash alone and a
 * top-level builder-lambda function so callers can write InitialCommit { commitHash = ... }.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class InitialCommit(@SerialName("commitHash") val commitHash: String) : BaseStartPoint {
    override fun toString(): String = buildString {
        append("InitialCommit(")
        append("commitHash=$commitHash")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitialCommit) return false
        if (commitHash != other.commitHash) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses only commitHash, matching equals, so equal instances hash equally; for "abc" the
        // result is 96354.
        val result = commitHash.hashCode()
        return result
    }

    class Builder {
        lateinit var commitHash: String
        
        internal fun build(): InitialCommit = InitialCommit(commitHash)
    }
}

fun InitialCommit(block: InitialCommit.Builder.() -> Unit): InitialCommit = InitialCommit.Builder().apply(block).build()
