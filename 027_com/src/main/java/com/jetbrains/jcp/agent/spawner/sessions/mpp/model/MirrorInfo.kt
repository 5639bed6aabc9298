/*
 * Wraps one repoId string for serialization and compares and hashes it by that value alone. Its
 * Builder's lateinit repoId must be assigned before build, or the read throws.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MirrorInfo(
    @SerialName("repoId")
    val repoId: String,
) {
    override fun toString(): String = buildString {
        append("MirrorInfo(")
        append("repoId=$repoId")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MirrorInfo) return false
        if (repoId != other.repoId) return false
        return true
    }

    override fun hashCode(): Int {
        val result = repoId.hashCode()
        return result
    }

    class Builder {
        lateinit var repoId: String

        /**
         * Internal, so code outside this module reaches it only through the MirrorInfo { }
         * function.
         */
        internal fun build(): MirrorInfo = MirrorInfo(
            repoId
        )
    }
}
