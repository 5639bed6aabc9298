/*
 * Holds one repository id as a serializable value, built directly or through a DSL function that
 * runs a configuration block on a Builder and then builds.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSessionsInnerAdditionalReposInnerMirror(
    @SerialName("repoId") val repoId: String
) {
    class Builder {
        /**
         * Must be assigned inside the block, or build throws UninitializedPropertyAccessException.
         */
        public lateinit var repoId: String
        
        internal fun build(): TaskSessionsInnerAdditionalReposInnerMirror {
            return TaskSessionsInnerAdditionalReposInnerMirror(repoId = repoId)
        }
    }
}

fun TaskSessionsInnerAdditionalReposInnerMirror(block: TaskSessionsInnerAdditionalReposInnerMirror.Builder.() -> Unit): TaskSessionsInnerAdditionalReposInnerMirror {
    val builder = TaskSessionsInnerAdditionalReposInnerMirror.Builder()
    builder.block()
    return builder.build()
}
