/*
 * Carries two optional lists of Org project IDs, one to add to a session's sharing and one to
 * remove, with a builder and value-style equality and hashing.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for updating which Org projects a session is shared with.
 * @property addOrgProjectIds Org project IDs to add
 * @property removeOrgProjectIds Org project IDs to remove
 */
@Serializable
class UpdateSessionProjectSharingRequest(
@SerialName("addOrgProjectIds")
val addOrgProjectIds: List<String>? = null,
@SerialName("removeOrgProjectIds")
val removeOrgProjectIds: List<String>? = null) {
    /** Builder for [UpdateSessionProjectSharingRequest]. */
    class Builder {
        @set:Suppress("unused")
        var addOrgProjectIds: List<String>? = null

        @set:Suppress("unused")
        var removeOrgProjectIds: List<String>? = null

        /**
         * No check runs here: both lists may be null or empty, and the same ID may appear in both
         * lists.
         */
        internal fun build(): UpdateSessionProjectSharingRequest = UpdateSessionProjectSharingRequest(addOrgProjectIds, removeOrgProjectIds)
    }

    override fun toString(): String = buildString {
        append("UpdateSessionProjectSharingRequest(")
        append("addOrgProjectIds=" + addOrgProjectIds + ", ")
        append("removeOrgProjectIds=" + removeOrgProjectIds)
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateSessionProjectSharingRequest) return false
        // List equality depends on element order, so the same IDs in a different order make two
        // requests unequal.
        if (addOrgProjectIds != other.addOrgProjectIds) return false
        if (removeOrgProjectIds != other.removeOrgProjectIds) return false
        return true
    }

    override fun hashCode(): Int {
        // A null list hashes as 0; for example, with both lists null the result is 31 * 0 + 0 = 0.
        var _hash = addOrgProjectIds?.hashCode() ?: 0
        _hash = 31 * _hash + (removeOrgProjectIds?.hashCode() ?: 0)
        return _hash
    }
}
