/*
 * Holds one task record as an immutable value that kotlinx.serialization reads and writes under
 * keys matching the property names. Equality, hashing and the string form all cover every
 * property, so two instances with equal data compare equal. Instances come from the constructor or
 * from a mutable Builder whose build is called by the Task { } function.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * createdAt is Contextual, so encoding or decoding needs an Instant serializer in the serializers
 * module in use; only additionalRepos has a default, so only it may be missing from input.
 */
@Serializable
class Task(
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("owner")
    val owner: String,
    @SerialName("sharedWith")
    @Deprecated(message = "This property is deprecated.")
    val sharedWith: List<String>,
    @SerialName("repositoryState")
    val repositoryState: TaskRepositoryState,
    @SerialName("createdAt")
    @Contextual val createdAt: Instant,
    @SerialName("sessions")
    val sessions: List<TaskSessionsInner>,
    @SerialName("additionalRepos")
    val additionalRepos: List<TaskRepositoryState>? = null
) {
    override fun toString(): String = buildString {
        append("Task(")
        append("id=$id, ")
        append("name=$name, ")
        append("owner=$owner, ")
        append("sharedWith=$sharedWith, ")
        append("repositoryState=$repositoryState, ")
        append("createdAt=$createdAt, ")
        append("sessions=$sessions, ")
        append("additionalRepos=$additionalRepos")
        append(")")
    }

    /**
     * Lists compare element by element in order, so reordered sessions or repositories make two
     * tasks unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Task) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (owner != other.owner) return false
        if (sharedWith != other.sharedWith) return false
        if (repositoryState != other.repositoryState) return false
        if (createdAt != other.createdAt) return false
        if (sessions != other.sessions) return false
        if (additionalRepos != other.additionalRepos) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + sharedWith.hashCode()
        result = 31 * result + repositoryState.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + sessions.hashCode()
        // A null additionalRepos contributes 0, in line with equals treating two nulls as equal.
        result = 31 * result + (additionalRepos?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * build reads every lateinit property, and an unset one throws
         * UninitializedPropertyAccessException, so all seven must be assigned first.
         */
        lateinit var id: String
        lateinit var name: String
        lateinit var owner: String
        @Deprecated(message = "This property is deprecated.")
        lateinit var sharedWith: List<String>
        lateinit var repositoryState: TaskRepositoryState
        lateinit var createdAt: Instant
        lateinit var sessions: List<TaskSessionsInner>
        var additionalRepos: List<TaskRepositoryState>? = null

        /**
         * Internal, so code outside the module goes through the Task { } function.
         */
        internal fun build(): Task = Task(
            id,
            name,
            owner,
            sharedWith,
            repositoryState,
            createdAt,
            sessions,
            additionalRepos
        )
    }
}
