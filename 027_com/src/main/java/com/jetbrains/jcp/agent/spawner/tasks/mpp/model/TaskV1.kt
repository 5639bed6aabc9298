/*
 * Holds one task record (id, name, owner, repository states and sessions), mapped to JSON keys of
 * the same names through kotlinx.serialization. Equality and hashing cover all five properties,
 * and lists are compared element by element. The nested Builder gathers the same properties so
 * that the TaskV1 { } function can create an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TaskV1(
    @SerialName("id")
    public val id: kotlin.String,
    @SerialName("name")
    public val name: kotlin.String,
    @SerialName("owner")
    public val owner: kotlin.String,
    @SerialName("repositories")
    public val repositories: kotlin.collections.List<TaskRepositoryState>,
    @SerialName("sessions")
    public val sessions: kotlin.collections.List<TaskV1SessionsInner>,
) {
    override fun toString(): kotlin.String = buildString {
        append("TaskV1(")
        append("id=$id, ")
        append("name=$name, ")
        append("owner=$owner, ")
        append("repositories=$repositories, ")
        append("sessions=$sessions")
        append(")")
    }

    /**
     * Two tasks are equal only when all five properties match. The identity check returns early
     * when both are the same reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskV1) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (owner != other.owner) return false
        if (repositories != other.repositories) return false
        if (sessions != other.sessions) return false
        return true
    }

    /**
     * Folds the same five properties as equals, in the same order, multiplying by 31 at each step,
     * so equal tasks hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + repositories.hashCode()
        result = 31 * result + sessions.hashCode()
        return result
    }

    public class Builder {
        /**
         * Each lateinit property must be assigned before build runs, because reading an unassigned
         * one throws UninitializedPropertyAccessException.
         */
        public lateinit var id: kotlin.String
        public lateinit var name: kotlin.String
        public lateinit var owner: kotlin.String
        public lateinit var repositories: kotlin.collections.List<TaskRepositoryState>
        public lateinit var sessions: kotlin.collections.List<TaskV1SessionsInner>

        /**
         * PublishedApi lets the public inline TaskV1 function call this internal method from its
         * callers' inlined code.
         */
        @PublishedApi
        internal fun build(): TaskV1 {
            return TaskV1(
                id = id,
                name = name,
                owner = owner,
                repositories = repositories,
                sessions = sessions,
            )
        }
    }
}
