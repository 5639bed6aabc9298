/*
 * Holds a request body that kotlinx.serialization maps to and from JSON, with each property bound
 * to a key of the same name. repositoryUrl and clientInfo are required, and the other eight
 * properties default to null when their keys are absent. equals, hashCode and toString are written
 * out by hand over all ten properties, so their behavior matches a data class's. The nested
 * Builder lets callers set properties one by one before creating an immutable instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param tokens Map of server API tokens by service name: { \"tunnel\": \"jwt...\", \"sync\": \"jwt...\" }
 * @param sessions Session declarations.
 */
@Serializable

class CreateTaskRequest (

    @SerialName(value = "repositoryUrl")
    val repositoryUrl: kotlin.String,

    @SerialName(value = "clientInfo")
    val clientInfo: CreateTaskRequestClientInfo,

    @SerialName(value = "taskId")
    val taskId: kotlin.String? = null,

    @SerialName(value = "additionalRepos")
    val additionalRepos: kotlin.collections.List<CreateTaskRequestAdditionalReposInner>? = null,

    @SerialName(value = "ref")
    val ref: kotlin.String? = null,

    @SerialName(value = "commitHash")
    val commitHash: kotlin.String? = null,

    @SerialName(value = "aiPlatformToken")
    val aiPlatformToken: kotlin.String? = null,

    /* Map of server API tokens by service name: { \"tunnel\": \"jwt...\", \"sync\": \"jwt...\" } */
    @SerialName(value = "tokens")
    val tokens: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

    /* Session declarations. */
    @SerialName(value = "sessions")
    val sessions: kotlin.collections.List<TaskSessionSpec>? = null,

    @Deprecated(message = "This property is deprecated.")
    @SerialName(value = "attachExistingSession")
    val attachExistingSession: kotlin.String? = null

) {

    /**
     * Renders all ten properties in declaration order, with null properties printed as the text
     * null, and nested values shown through their own toString.
     */
    override fun toString(): String = buildString {
        append("CreateTaskRequest(")
        append("repositoryUrl=$repositoryUrl, ")
        append("clientInfo=$clientInfo, ")
        append("taskId=$taskId, ")
        append("additionalRepos=$additionalRepos, ")
        append("ref=$ref, ")
        append("commitHash=$commitHash, ")
        append("aiPlatformToken=$aiPlatformToken, ")
        append("tokens=$tokens, ")
        append("sessions=$sessions, ")
        append("attachExistingSession=$attachExistingSession")
        append(")")
    }

    /**
     * Compares all ten properties. The lists are equal only if their elements are equal in the
     * same order, while the tokens map is compared by its entries regardless of order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTaskRequest) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (clientInfo != other.clientInfo) return false
        if (taskId != other.taskId) return false
        if (additionalRepos != other.additionalRepos) return false
        if (ref != other.ref) return false
        if (commitHash != other.commitHash) return false
        if (aiPlatformToken != other.aiPlatformToken) return false
        if (tokens != other.tokens) return false
        if (sessions != other.sessions) return false
        if (attachExistingSession != other.attachExistingSession) return false
        return true
    }

    /**
     * Uses the same ten properties as equals, so equal requests always hash alike. A null property
     * adds 0, so a request with only the two required values set hashes to (31·h(repositoryUrl) +
     * h(clientInfo))·31⁸, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + clientInfo.hashCode()
        result = 31 * result + (taskId?.hashCode() ?: 0)
        result = 31 * result + (additionalRepos?.hashCode() ?: 0)
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (commitHash?.hashCode() ?: 0)
        result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
        result = 31 * result + (tokens?.hashCode() ?: 0)
        result = 31 * result + (sessions?.hashCode() ?: 0)
        result = 31 * result + (attachExistingSession?.hashCode() ?: 0)
        return result
    }

    /**
     * Every property is mutable and starts unset or null. Set repositoryUrl and clientInfo before
     * calling build.
     */
    class Builder() {

        /**
         * These two properties are lateinit because they have no default. If either is read before
         * it is assigned, build throws UninitializedPropertyAccessException.
         */
        lateinit var repositoryUrl: kotlin.String
        lateinit var clientInfo: CreateTaskRequestClientInfo
        var taskId: kotlin.String? = null
        var additionalRepos: kotlin.collections.List<CreateTaskRequestAdditionalReposInner>? = null
        var ref: kotlin.String? = null
        var commitHash: kotlin.String? = null
        var aiPlatformToken: kotlin.String? = null
        var tokens: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
        var sessions: kotlin.collections.List<TaskSessionSpec>? = null
        @Deprecated(message = "This property is deprecated.")
        var attachExistingSession: kotlin.String? = null

        /**
         * Passes the Builder's values by position in the constructor's parameter order, so any
         * reordering of the constructor must be matched here. It is internal and cannot be called
         * outside this module.
         */
        internal fun build(): CreateTaskRequest = CreateTaskRequest(
            repositoryUrl,
            clientInfo,
            taskId,
            additionalRepos,
            ref,
            commitHash,
            aiPlatformToken,
            tokens,
            sessions,
            attachExistingSession
        )
    }
}
