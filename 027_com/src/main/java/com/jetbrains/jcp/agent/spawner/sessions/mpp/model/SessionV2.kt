/*
 * Holds one agent session's state, including a list of per-repository states, as a
 * kotlinx-serializable value whose updatedAt field needs a contextual Instant serializer
 * registered with the format. equals and hashCode both cover all ten fields, so they stay
 * consistent with each other. Builder collects the fields as mutable properties, and its
 * module-internal build call turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.datetime.Instant

/** V2 session data with multi-repository support. */
@Serializable
class SessionV2(
        val sessionId: String,
        val sessionName: String,
        val ownerId: String,
        val status: AgentStatus,

        val repositories: List<RepositoryStateV2>,

        @Contextual val updatedAt: Instant,

        // Agent type
        val agentType: String,

        // Where the session was launched from
        val launchedFrom: String,

        // Optional status comment
        val statusComment: String? = null,

        // Optional linked task id
        val taskId: String? = null
) {
    /**
     * Prints every field in declaration order; optional fields that are unset print as null.
     */
    override fun toString(): String = buildString {
        append("SessionV2(")
        append("sessionId=$sessionId, ")
        append("sessionName=$sessionName, ")
        append("ownerId=$ownerId, ")
        append("status=$status, ")
        append("repositories=$repositories, ")
        append("updatedAt=$updatedAt, ")
        append("agentType=$agentType, ")
        append("launchedFrom=$launchedFrom, ")
        append("statusComment=$statusComment, ")
        append("taskId=$taskId")
        append(")")
    }

    /**
     * Compares fields in declaration order and stops at the first mismatch; repositories are
     * compared with list equality, so order and each element's own equals matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionV2) return false
        if (sessionId != other.sessionId) return false
        if (sessionName != other.sessionName) return false
        if (ownerId != other.ownerId) return false
        if (status != other.status) return false
        if (repositories != other.repositories) return false
        if (updatedAt != other.updatedAt) return false
        if (agentType != other.agentType) return false
        if (launchedFrom != other.launchedFrom) return false
        if (statusComment != other.statusComment) return false
        if (taskId != other.taskId) return false
        return true
    }

    /**
     * Folds the same fields as equals with the usual multiply-by-31 step so equal sessions hash
     * alike; Int overflow simply wraps, and null optional fields add 0.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + sessionName.hashCode()
        result = 31 * result + ownerId.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + repositories.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + agentType.hashCode()
        result = 31 * result + launchedFrom.hashCode()
        result = 31 * result + (statusComment?.hashCode() ?: 0)
        result = 31 * result + (taskId?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * The eight lateinit fields have no default; reading one before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sessionId: String
        lateinit var sessionName: String
        lateinit var ownerId: String
        lateinit var status: AgentStatus
        lateinit var repositories: List<RepositoryStateV2>
        lateinit var updatedAt: Instant
        lateinit var agentType: String
        lateinit var launchedFrom: String
        var statusComment: String? = null
        var taskId: String? = null

        /**
         * Reads every required field, so it throws if any of the eight lateinit fields is still
         * unset; statusComment and taskId stay null unless assigned.
         */
        internal fun build(): SessionV2 =
                SessionV2(
                        sessionId = sessionId,
                        sessionName = sessionName,
                        ownerId = ownerId,
                        status = status,
                        repositories = repositories,
                        updatedAt = updatedAt,
                        agentType = agentType,
                        launchedFrom = launchedFrom,
                        statusComment = statusComment,
                        taskId = taskId
                )
    }
}
