/*
 * Models a serializable request with two nullable lists, addOrgUserIds and removeSubjects, each
 * null by default. equals and hashCode cover both fields, and the nested Builder holds the same
 * two fields for the block-based factory function.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UpdateTaskUserSharingRequest(
    @SerialName("addOrgUserIds")
    val addOrgUserIds: List<String>? = null,
    @SerialName("removeSubjects")
    val removeSubjects: List<TaskSharedSubject>? = null,
) {
    override fun toString(): String = buildString {
        append("UpdateTaskUserSharingRequest(")
        append("addOrgUserIds=$addOrgUserIds, ")
        append("removeSubjects=$removeSubjects")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateTaskUserSharingRequest) return false
        // Lists compare element by element in order, so the same ids in a different order make two
        // requests unequal.
        if (addOrgUserIds != other.addOrgUserIds) return false
        if (removeSubjects != other.removeSubjects) return false
        return true
    }

    override fun hashCode(): Int {
        // A null list contributes 0, so a request with both lists null hashes to 0, consistent
        // with equals.
        var result = addOrgUserIds?.hashCode() ?: 0
        result = 31 * result + (removeSubjects?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var addOrgUserIds: List<String>? = null
        var removeSubjects: List<TaskSharedSubject>? = null
        /**
         * Internal, so code outside the module gets instances from the constructor or the block
         * factory.
         */
        internal fun build(): UpdateTaskUserSharingRequest {
            return UpdateTaskUserSharingRequest(
                addOrgUserIds = addOrgUserIds,
                removeSubjects = removeSubjects
            )
        }
    }
    companion object {}
}
