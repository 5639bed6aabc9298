/*
 * Holds the serializable description of one extra repository: host, organization and repository
 * name are required, while the initial and results branch and commit and a mirror are optional and
 * default to null. equals, hashCode and toString all cover the same eight fields, so two instances
 * with equal fields match in sets and maps. The nested Builder fills the same fields through a
 * lambda, and its internal build() reads the three lateinit fields, so leaving any of them unset
 * throws UninitializedPropertyAccessException.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TaskSessionsInnerAdditionalReposInner(

    @SerialName("serviceHost")
    val serviceHost: kotlin.String,

    @SerialName("organization")
    val organization: kotlin.String,

    @SerialName("repositoryName")
    val repositoryName: kotlin.String,

    @SerialName("initialBranchName")
    val initialBranchName: kotlin.String? = null,

    @SerialName("initialCommitHash")
    val initialCommitHash: kotlin.String? = null,

    @SerialName("resultsBranchName")
    val resultsBranchName: kotlin.String? = null,

    @SerialName("resultsCommitHash")
    val resultsCommitHash: kotlin.String? = null,

    @SerialName("mirror")
    val mirror: TaskSessionsInnerAdditionalReposInnerMirror? = null
) {

    /**
     * Prints all eight fields in declaration order; null fields print as "null", and mirror uses
     * its own toString.
     */
    override fun toString(): kotlin.String = buildString {
        append("TaskSessionsInnerAdditionalReposInner(")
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
     * Gives value equality field by field and returns false at the first field that differs; any
     * change to the field list must also be made in hashCode.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is TaskSessionsInnerAdditionalReposInner) return false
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

    /**
     * Folds the fields in the same order as equals, multiplying by 31 before each step; a null
     * field adds 0. With all five optional fields null, the result is ((h(serviceHost)*31 +
     * h(organization))*31 + h(repositoryName)) * 31^5, with Int overflow wrapping silently.
     */
    override fun hashCode(): kotlin.Int {
        var result = serviceHost.hashCode()
        result = 31 * result + organization.hashCode()
        result = 31 * result + repositoryName.hashCode()
        result = 31 * result + (initialBranchName?.hashCode() ?: 0)
        result = 31 * result + (initialCommitHash?.hashCode() ?: 0)
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        result = 31 * result + (resultsCommitHash?.hashCode() ?: 0)
        result = 31 * result + (mirror?.hashCode() ?: 0)
        return result
    }

    /**
     * This @[Builder] class was generated to make it possible to create instances with syntax:
     * 
     * ```kotlin
     * val taskSessionsInnerAdditionalReposInner = TaskSessionsInnerAdditionalReposInner {
     *  // set required properties
     *  // set optional properties
     * }
     * ```
     */
    class Builder {

        /** a required property for [TaskSessionsInnerAdditionalReposInner] */
        lateinit var serviceHost : kotlin.String

        /** a required property for [TaskSessionsInnerAdditionalReposInner] */
        lateinit var organization : kotlin.String

        /** a required property for [TaskSessionsInnerAdditionalReposInner] */
        lateinit var repositoryName : kotlin.String

        /** an optional property for [TaskSessionsInnerAdditionalReposInner] */
        var initialBranchName : kotlin.String? = null

        /** an optional property for [TaskSessionsInnerAdditionalReposInner] */
        var initialCommitHash : kotlin.String? = null

        /** an optional property for [TaskSessionsInnerAdditionalReposInner] */
        var resultsBranchName : kotlin.String? = null

        /** an optional property for [TaskSessionsInnerAdditionalReposInner] */
        var resultsCommitHash : kotlin.String? = null

        /** an optional property for [TaskSessionsInnerAdditionalReposInner] */
        var mirror : TaskSessionsInnerAdditionalReposInnerMirror? = null
        /**
         * @return [TaskSessionsInnerAdditionalReposInner]
         */
        internal fun build(): TaskSessionsInnerAdditionalReposInner = TaskSessionsInnerAdditionalReposInner(
            serviceHost = serviceHost,  
            organization = organization,  
            repositoryName = repositoryName,  
            initialBranchName = initialBranchName,  
            initialCommitHash = initialCommitHash,  
            resultsBranchName = resultsBranchName,  
            resultsCommitHash = resultsCommitHash,  
            mirror = mirror)
    }

    /**
     * Empty companion: it adds no members but gives code a
     * TaskSessionsInnerAdditionalReposInner.Companion to declare extensions on.
     */
    companion object
}
