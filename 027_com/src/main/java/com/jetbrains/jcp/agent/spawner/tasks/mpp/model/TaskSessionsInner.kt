/*
 * Models one task session exchanged as JSON through kotlinx.serialization, with each property
 * bound to a fixed wire key by SerialName. Eight properties are required, the deprecated `shared`
 * flag is required too, and six are nullable with a null default. Instances are immutable; equals,
 * hashCode and toString all walk the same fifteen properties in declaration order, so the three
 * stay consistent. A mutable Builder collects values and feeds them to the constructor, and the
 * top-level builder function is the usual way to fill it from a lambda.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.properties.Delegates
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because `updatedAt` is marked Contextual, the serializers module in use must supply a contextual
 * serializer for Instant, or encoding and decoding fail. A payload that lacks a required key fails
 * to decode, while a missing optional key takes its null default.
 */
@Serializable

class TaskSessionsInner (

    @SerialName("sessionId")
    val sessionId: kotlin.String,

    @SerialName("sessionName")
    val sessionName: kotlin.String,

    @SerialName("ownerId")
    val ownerId: kotlin.String,

    @SerialName("status")
    val status: TaskSessionsInnerStatus,

    @SerialName("repositoryState")
    val repositoryState: TaskRepositoryState,

    @SerialName("updatedAt")
    @Contextual
    val updatedAt: kotlinx.datetime.Instant,

    @SerialName("agentType")
    val agentType: kotlin.String,

    @SerialName("launchedFrom")
    val launchedFrom: kotlin.String,

    @Deprecated(message = "This property is deprecated.")
    @SerialName("shared")
    val shared: kotlin.Boolean,

    @SerialName("statusComment")
    val statusComment: kotlin.String? = null,

    @SerialName("additionalRepos")
    val additionalRepos: kotlin.collections.List<TaskSessionsInnerAdditionalReposInner>? = null,

    @SerialName("mirror")
    val mirror: TaskSessionsInnerAdditionalReposInnerMirror? = null,

    @SerialName("resultsBranchName")
    val resultsBranchName: kotlin.String? = null,

    @SerialName("resultsCommitHash")
    val resultsCommitHash: kotlin.String? = null,

    @SerialName("taskId")
    val taskId: kotlin.String? = null

) {

    /**
     * Every property is printed, including nulls, which appear as the text null. A session with no
     * optional data therefore ends with "resultsCommitHash=null, taskId=null)".
     */
    override fun toString(): String = buildString {
            append("TaskSessionsInner(")
                    append("sessionId=").append(sessionId).append(", ")
                    append("sessionName=").append(sessionName).append(", ")
                    append("ownerId=").append(ownerId).append(", ")
                    append("status=").append(status).append(", ")
                    append("repositoryState=").append(repositoryState).append(", ")
                    append("updatedAt=").append(updatedAt).append(", ")
                    append("agentType=").append(agentType).append(", ")
                    append("launchedFrom=").append(launchedFrom).append(", ")
                    append("shared=").append(shared).append(", ")
                    append("statusComment=").append(statusComment).append(", ")
                    append("additionalRepos=").append(additionalRepos).append(", ")
                    append("mirror=").append(mirror).append(", ")
                    append("resultsBranchName=").append(resultsBranchName).append(", ")
                    append("resultsCommitHash=").append(resultsCommitHash).append(", ")
                    append("taskId=").append(taskId)
                append(")")
            }

    /**
     * Equality is structural over all fifteen properties. Two nulls count as equal, and
     * `additionalRepos` is compared element by element through List equality.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is TaskSessionsInner) return false

        if(this.sessionId != other.sessionId) return false
        if(this.sessionName != other.sessionName) return false
        if(this.ownerId != other.ownerId) return false
        if(this.status != other.status) return false
        if(this.repositoryState != other.repositoryState) return false
        if(this.updatedAt != other.updatedAt) return false
        if(this.agentType != other.agentType) return false
        if(this.launchedFrom != other.launchedFrom) return false
        if(this.shared != other.shared) return false
        if(this.statusComment != other.statusComment) return false
        if(this.additionalRepos != other.additionalRepos) return false
        if(this.mirror != other.mirror) return false
        if(this.resultsBranchName != other.resultsBranchName) return false
        if(this.resultsCommitHash != other.resultsCommitHash) return false
        if(this.taskId != other.taskId) return false
        return true
    }

    /**
     * Starting from the `sessionId` hash, each later property folds in as 31 * result + hash. For
     * example, hashes of 1 for `sessionId` and 2 for `sessionName` give 33 after the second step.
     * A null property contributes 0, and the fold covers the same properties as equals, so equal
     * objects hash alike.
     */
    override fun hashCode(): kotlin.Int {
        var result = sessionId.hashCode()
        result = 31 * result + (sessionName.hashCode())
        result = 31 * result + (ownerId.hashCode())
        result = 31 * result + (status.hashCode())
        result = 31 * result + (repositoryState.hashCode())
        result = 31 * result + (updatedAt.hashCode())
        result = 31 * result + (agentType.hashCode())
        result = 31 * result + (launchedFrom.hashCode())
        result = 31 * result + (shared.hashCode())
        result = 31 * result + (statusComment?.hashCode() ?: 0)
        result = 31 * result + (additionalRepos?.hashCode() ?: 0)
        result = 31 * result + (mirror?.hashCode() ?: 0)
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        result = 31 * result + (resultsCommitHash?.hashCode() ?: 0)
        result = 31 * result + (taskId?.hashCode() ?: 0)
        return result
    }

    /**
    * Builder for [TaskSessionsInner].
    */
    class Builder {

            /**
             * These lateinit fields must all be assigned before build runs, because reading an
             * unset one throws UninitializedPropertyAccessException.
             */
            lateinit var sessionId: kotlin.String
            lateinit var sessionName: kotlin.String
            lateinit var ownerId: kotlin.String
            lateinit var status: TaskSessionsInnerStatus
            lateinit var repositoryState: TaskRepositoryState
            lateinit var updatedAt: kotlinx.datetime.Instant
            lateinit var agentType: kotlin.String
            lateinit var launchedFrom: kotlin.String
        /**
         * A primitive Boolean cannot be lateinit, so `shared` uses Delegates.notNull instead.
         * Leaving it unassigned makes build throw IllegalStateException when it reads the value.
         */
        @Deprecated(message = "This property is deprecated.")
            var shared: kotlin.Boolean by Delegates.notNull()
            /**
             * Optional fields that are never assigned reach the constructor as null.
             */
            var statusComment: kotlin.String? = null
            var additionalRepos: kotlin.collections.List<TaskSessionsInnerAdditionalReposInner>? = null
            var mirror: TaskSessionsInnerAdditionalReposInnerMirror? = null
            var resultsBranchName: kotlin.String? = null
            var resultsCommitHash: kotlin.String? = null
            var taskId: kotlin.String? = null
    
        /**
         * build is internal, so code outside this module gets a Builder result only through the
         * top-level builder function.
         */
        internal fun build(): TaskSessionsInner = TaskSessionsInner(
                sessionId = sessionId,
                sessionName = sessionName,
                ownerId = ownerId,
                status = status,
                repositoryState = repositoryState,
                updatedAt = updatedAt,
                agentType = agentType,
                launchedFrom = launchedFrom,
                shared = shared,
                statusComment = statusComment,
                additionalRepos = additionalRepos,
                mirror = mirror,
                resultsBranchName = resultsBranchName,
                resultsCommitHash = resultsCommitHash,
                taskId = taskId
        )
    }
}

/**
 * Each call creates a fresh Builder, runs the block on it as receiver and builds immediately, so
 * the block must set every required field, `shared` included. No builder state is kept between
 * calls.
 */
fun TaskSessionsInner(block: TaskSessionsInner.Builder.() -> Unit): TaskSessionsInner {
    val builder = TaskSessionsInner.Builder()
    builder.block()
    return builder.build()
}
