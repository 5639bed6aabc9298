/*
 * Wraps one orgProjectIds string list as a kotlinx-serializable value that compares by content.
 * Instances come from the constructor or from the top-level builder function, which runs a
 * configuration block on a Builder and then builds.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class SessionProjectSharing(
    @SerialName("orgProjectIds")
    public val orgProjectIds: List<String>,
) {
    override fun toString(): String = buildString {
        append("SessionProjectSharing(")
        append("orgProjectIds=$orgProjectIds")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionProjectSharing) return false
        // List equality is ordered, so the same IDs in a different order make the two instances
        // unequal.
        if (orgProjectIds != other.orgProjectIds) return false
        return true
    }

    override fun hashCode(): Int {
        var result = orgProjectIds.hashCode()
        return result
    }

    public class Builder {
        /**
         * Must be assigned inside the block; if it is still unset, build throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var orgProjectIds: List<String>

        internal fun build(): SessionProjectSharing = SessionProjectSharing(
            orgProjectIds = this.orgProjectIds,
        )
    }
}

public fun SessionProjectSharing(block: SessionProjectSharing.Builder.() -> Unit): SessionProjectSharing {
    val builder = SessionProjectSharing.Builder()
    builder.block()
    return builder.build()
}
