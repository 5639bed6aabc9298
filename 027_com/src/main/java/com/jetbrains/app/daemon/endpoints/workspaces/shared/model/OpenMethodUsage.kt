/*
 * A serializable record tying a workspaceId and an openMethodId to a lastOpenedAt Long. Equality
 * and hashing use all three fields. The top-level OpenMethodUsage { } function in
 * OpenMethodUsageKt fills the nested Builder through its lambda and then calls build().
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

/**
 * No property has a default, so decoding fails unless all three keys are present.
 */
@Serializable
class OpenMethodUsage(
    @SerialName("workspaceId")
    val workspaceId: String,
    @SerialName("openMethodId")
    val openMethodId: String,
    @SerialName("lastOpenedAt")
    val lastOpenedAt: Long
) {
    override fun toString(): String = buildString {
        append("OpenMethodUsage(")
        append("workspaceId=$workspaceId, ")
        append("openMethodId=$openMethodId, ")
        append("lastOpenedAt=$lastOpenedAt")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenMethodUsage) return false
        if (workspaceId != other.workspaceId) return false
        if (openMethodId != other.openMethodId) return false
        if (lastOpenedAt != other.lastOpenedAt) return false
        return true
    }

    override fun hashCode(): Int {
        var result = workspaceId.hashCode()
        result = 31 * result + openMethodId.hashCode()
        // Long.hashCode folds the high and low 32 bits together, so large timestamps still vary
        // the hash.
        result = 31 * result + lastOpenedAt.hashCode()
        return result
    }

    class Builder {
        lateinit var workspaceId: String
        lateinit var openMethodId: String
        /**
         * A lateinit property cannot have the primitive type Long, so Delegates.notNull is used
         * instead. Reading it unset throws IllegalStateException, which build() triggers if
         * lastOpenedAt was never assigned.
         */
        var lastOpenedAt by Delegates.notNull<Long>()

        internal fun build(): OpenMethodUsage = OpenMethodUsage(
            workspaceId = workspaceId,
            openMethodId = openMethodId,
            lastOpenedAt = lastOpenedAt,
        )
    }
}
