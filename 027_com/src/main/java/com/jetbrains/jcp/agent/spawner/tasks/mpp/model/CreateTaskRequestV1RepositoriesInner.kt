/*
 * Describes one repository in a task-creation request: a required URL plus optional branch, commit
 * and VCS settings, each bound to a JSON key of the same name. Instances are immutable and compare
 * by value through equals and hashCode over all four fields, while the nested Builder holds
 * mutable values that build() turns into an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, absent optional keys fall back to null; repositoryUrl has no default, so its key
 * is required.
 */
@Serializable
class CreateTaskRequestV1RepositoriesInner(
    @SerialName("repositoryUrl")
    val repositoryUrl: String,
    @SerialName("initialBranch")
    val initialBranch: String? = null,
    @SerialName("initialCommit")
    val initialCommit: String? = null,
    @SerialName("vcsSettings")
    val vcsSettings: CreateTaskRequestV1RepositoriesInnerVcsSettings? = null
) {
    override fun toString(): String = buildString {
        append("CreateTaskRequestV1RepositoriesInner(")
        append("repositoryUrl=$repositoryUrl, ")
        append("initialBranch=$initialBranch, ")
        append("initialCommit=$initialCommit, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTaskRequestV1RepositoriesInner) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (initialBranch != other.initialBranch) return false
        if (initialCommit != other.initialCommit) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0, keeping the hash consistent with equals, which compares the same four
        // fields.
        var result = repositoryUrl.hashCode()
        result = 31 * result + (initialBranch?.hashCode() ?: 0)
        result = 31 * result + (initialCommit?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Must be assigned before build(), which otherwise throws
         * UninitializedPropertyAccessException.
         */
        lateinit var repositoryUrl: String

        var initialBranch: String? = null

        var initialCommit: String? = null

        var vcsSettings: CreateTaskRequestV1RepositoriesInnerVcsSettings? = null
        internal fun build(): CreateTaskRequestV1RepositoriesInner = CreateTaskRequestV1RepositoriesInner(
            repositoryUrl = repositoryUrl,
            initialBranch = initialBranch,
            initialCommit = initialCommit,
            vcsSettings = vcsSettings,
        )
    }
}
