/*
 * Holds the location of a repository (host, organization and name) with optional starting and
 * result branch and commit values and mirror details. It is serialized with kotlinx.serialization
 * under key names equal to the property names. Equality, hashing and the string form are written
 * out by hand over all eight properties. A nested mutable Builder collects the same values and
 * turns them into an instance for the DSL factory function.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The four nullable properties and mirror default to null, so input without those keys still
 * decodes, while the three plain strings are required.
 */
@Serializable
class RepositoryStateV2(
    @SerialName("serviceHost")
    val serviceHost: String,
    @SerialName("organization")
    val organization: String,
    @SerialName("repositoryName")
    val repositoryName: String,
    @SerialName("initialBranchName")
    val initialBranchName: String? = null,
    @SerialName("initialCommitHash")
    val initialCommitHash: String? = null,
    @SerialName("resultsBranchName")
    val resultsBranchName: String? = null,
    @SerialName("resultsCommitHash")
    val resultsCommitHash: String? = null,
    @SerialName("mirror")
    val mirror: MirrorInfo? = null
) {
    override fun toString(): String = buildString {
        append("RepositoryStateV2(")
        append("serviceHost=$serviceHost, ")
        append("organization=$organization, ")
        append("repositoryName=$repositoryName, ")
        append("initialBranchName=$initialBranchName, ")
        append("initialCommitHash=$initialCommitHash, ")
        append("resultsBranchName=$resultsBranchName, ")
        append("resultsCommitHash=$resultsCommitHash, ")
        append("mirror=$mirror")
        append(")")
    }

    /**
     * Checks the properties in declaration order and stops at the first one that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RepositoryStateV2) return false
        if (serviceHost != other.serviceHost) return false
        if (organization != other.organization) return false
        if (repositoryName != other.repositoryName) return false
        if (initialBranchName != other.initialBranchName) return false
        if (initialCommitHash != other.initialCommitHash) return false
        if (resultsBranchName != other.resultsBranchName) return false
        if (resultsCommitHash != other.resultsCommitHash) return false
        if (mirror != other.mirror) return false
        return true
    }

    override fun hashCode(): Int {
        var result = serviceHost.hashCode()
        result = 31 * result + organization.hashCode()
        result = 31 * result + repositoryName.hashCode()
        // Null values add 0, and multiplying by 31 before each addition makes the result depend on
        // the order of the fields.
        result = 31 * result + (initialBranchName?.hashCode() ?: 0)
        result = 31 * result + (initialCommitHash?.hashCode() ?: 0)
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        result = 31 * result + (resultsCommitHash?.hashCode() ?: 0)
        result = 31 * result + (mirror?.hashCode() ?: 0)
        return result
    }

    // Mutable builder used by the DSL factory function
    class Builder {
        /**
         * Reading a lateinit property before it is assigned throws
         * UninitializedPropertyAccessException, so build() fails unless the block sets all three.
         */
        lateinit var serviceHost: String
        lateinit var organization: String
        lateinit var repositoryName: String
        var initialBranchName: String? = null
        var initialCommitHash: String? = null
        var resultsBranchName: String? = null
        var resultsCommitHash: String? = null
        var mirror: MirrorInfo? = null

        /**
         * Each call creates a new immutable instance from the Builder's current values.
         */
        internal fun build() = RepositoryStateV2(
            serviceHost = serviceHost,
            organization = organization,
            repositoryName = repositoryName,
            initialBranchName = initialBranchName,
            initialCommitHash = initialCommitHash,
            resultsBranchName = resultsBranchName,
            resultsCommitHash = resultsCommitHash,
            mirror = mirror
        )
    }
}
