/*
 * Defines the serializable session record: a fixed set of required identity, ownership, status and
 * repository fields plus optional result and task details, each bound to a JSON key by
 * @SerialName. Equality, hashing and the text form are written out by hand over all fifteen
 * properties, so they act like a data class's. A nested mutable Builder collects the same fields
 * one at a time and turns them into an immutable Session with build(). Any new property must be
 * added to the constructor, toString, equals, hashCode and Builder together, or those parts will
 * disagree.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates
import kotlinx.datetime.Instant

@Serializable
class Session(
    @SerialName("sessionId")
    val sessionId: String,
    @SerialName("sessionName")
    val sessionName: String,
    @SerialName("ownerId")
    val ownerId: String,
    @SerialName("status")
    val status: AgentStatus,
    @SerialName("repositoryState")
    val repositoryState: RepositoryState,
    @SerialName("updatedAt")
    @Contextual
    val updatedAt: Instant,
    @SerialName("agentType")
    val agentType: String,
    @SerialName("launchedFrom")
    val launchedFrom: String,
    @SerialName("shared")
    @Deprecated("This property is deprecated.")
    val shared: Boolean,
    @SerialName("statusComment")
    val statusComment: String? = null,
    @SerialName("additionalRepos")
    val additionalRepos: List<RepositoryStateV2>? = null,
    @SerialName("mirror")
    val mirror: MirrorInfo? = null,
    @SerialName("resultsBranchName")
    val resultsBranchName: String? = null,
    @SerialName("resultsCommitHash")
    val resultsCommitHash: String? = null,
    @SerialName("taskId")
    val taskId: String? = null
) {
    /**
     * Lists every property in constructor order, and null optional values print as "null".
     */
    override fun toString(): String = buildString {
        append("Session(")
        append("sessionId=$sessionId, ")
        append("sessionName=$sessionName, ")
        append("ownerId=$ownerId, ")
        append("status=$status, ")
        append("repositoryState=$repositoryState, ")
        append("updatedAt=$updatedAt, ")
        append("agentType=$agentType, ")
        append("launchedFrom=$launchedFrom, ")
        append("shared=$shared, ")
        append("statusComment=$statusComment, ")
        append("additionalRepos=$additionalRepos, ")
        append("mirror=$mirror, ")
        append("resultsBranchName=$resultsBranchName, ")
        append("resultsCommitHash=$resultsCommitHash, ")
        append("taskId=$taskId")
        append(")")
    }

    /**
     * Two sessions are equal only when all fifteen properties match. additionalRepos is compared
     * as a List, so the same repos in a different order count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Session) return false
        if (sessionId != other.sessionId) return false
        if (sessionName != other.sessionName) return false
        if (ownerId != other.ownerId) return false
        if (status != other.status) return false
        if (repositoryState != other.repositoryState) return false
        if (updatedAt != other.updatedAt) return false
        if (agentType != other.agentType) return false
        if (launchedFrom != other.launchedFrom) return false
        if (shared != other.shared) return false
        if (statusComment != other.statusComment) return false
        if (additionalRepos != other.additionalRepos) return false
        if (mirror != other.mirror) return false
        if (resultsBranchName != other.resultsBranchName) return false
        if (resultsCommitHash != other.resultsCommitHash) return false
        if (taskId != other.taskId) return false
        return true
    }

    /**
     * Uses the same properties as equals so that equal sessions hash alike. Each step multiplies
     * by 31 with Int overflow wrapping, and a null optional adds 0. For example, a null
     * statusComment turns result r into 31*r + 0.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + sessionName.hashCode()
        result = 31 * result + ownerId.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + repositoryState.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + agentType.hashCode()
        result = 31 * result + launchedFrom.hashCode()
        result = 31 * result + shared.hashCode()
        result = 31 * result + (statusComment?.hashCode() ?: 0)
        result = 31 * result + (additionalRepos?.hashCode() ?: 0)
        result = 31 * result + (mirror?.hashCode() ?: 0)
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        result = 31 * result + (resultsCommitHash?.hashCode() ?: 0)
        result = 31 * result + (taskId?.hashCode() ?: 0)
        return result
    }

    /**
     * Reading a required lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    class Builder {
        lateinit var sessionId: String
        lateinit var sessionName: String
        lateinit var ownerId: String
        lateinit var status: AgentStatus
        lateinit var repositoryState: RepositoryState
        lateinit var updatedAt: Instant
        lateinit var agentType: String
        lateinit var launchedFrom: String

        /**
         * Delegates.notNull is used because lateinit is not allowed on a Boolean. Reading it unset
         * throws IllegalStateException.
         */
        @Deprecated("This property is deprecated.")
        var shared by Delegates.notNull<Boolean>()

        /**
         * These optional fields start as null, matching the constructor defaults.
         */
        var statusComment: String? = null
        var additionalRepos: List<RepositoryStateV2>? = null
        var mirror: MirrorInfo? = null
        var resultsBranchName: String? = null
        var resultsCommitHash: String? = null
        var taskId: String? = null

        /**
         * Reads every required field, so build fails on the first one not yet set. Each call makes
         * a new Session from the builder's current values.
         */
        internal fun build(): Session = Session(
            sessionId,
            sessionName,
            ownerId,
            status,
            repositoryState,
            updatedAt,
            agentType,
            launchedFrom,
            shared,
            statusComment,
            additionalRepos,
            mirror,
            resultsBranchName,
            resultsCommitHash,
            taskId
        )
    }
}
