/*
 * Wraps a list of TaskSharedSubject serialized under the name "subjects", comparing and hashing by
 * that list alone; the nested Builder collects the list for the TaskUserSharing DSL function,
 * which calls build().
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class TaskUserSharing(
    @SerialName("subjects")
    val subjects: List<TaskSharedSubject>
)
{
    override fun toString(): String = buildString {
        append("TaskUserSharing(")
        append("subjects=$subjects")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskUserSharing) return false
        if (subjects != other.subjects) return false
        return true
    }

    override fun hashCode(): Int {
        val result = subjects.hashCode()
        return result
    }

    public class Builder {
        /**
         * Must be assigned in the builder block before build() runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var subjects: List<TaskSharedSubject>

        internal fun build(): TaskUserSharing
  = TaskUserSharing(
            subjects = subjects,
        )
    }
}
