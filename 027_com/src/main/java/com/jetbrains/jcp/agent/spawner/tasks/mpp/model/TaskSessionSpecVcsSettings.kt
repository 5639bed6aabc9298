/*
 * Holds a task session's optional version-control settings: whether to push, and a results branch
 * name. Both default to null and serialize under their own property names. Equality, hashing and
 * toString are written out by hand, and a mutable Builder feeds the DSL function at the bottom.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TaskSessionSpecVcsSettings(
    @SerialName("push")
    val push: Boolean? = null,
    @SerialName("resultsBranchName")
    val resultsBranchName: String? = null,
) {
    override fun toString(): String = buildString {
        append("TaskSessionSpecVcsSettings(")
        append("push=$push, ")
        append("resultsBranchName=$resultsBranchName")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskSessionSpecVcsSettings) return false
        if (push != other.push) return false
        if (resultsBranchName != other.resultsBranchName) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so two null fields hash to 0; push=true with a null branch
        // gives 1231 * 31 = 38161.
        var result = push?.hashCode() ?: 0
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var push: Boolean? = null
        var resultsBranchName: String? = null

        /**
         * Internal, so code outside the module reaches it only through the DSL function below;
         * fields left unset in the block stay null, matching the constructor defaults.
         */
        internal fun build(): TaskSessionSpecVcsSettings =
            TaskSessionSpecVcsSettings(
                push = push,
                resultsBranchName = resultsBranchName,
            )
    }
}

/** DSL builder for [TaskSessionSpecVcsSettings]. */
fun TaskSessionSpecVcsSettings(block: (TaskSessionSpecVcsSettings.Builder.() -> Unit)): TaskSessionSpecVcsSettings =
    TaskSessionSpecVcsSettings.Builder().apply(block).build()
