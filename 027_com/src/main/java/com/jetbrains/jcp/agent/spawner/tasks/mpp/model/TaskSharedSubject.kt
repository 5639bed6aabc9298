/*
 * Pairs a subject id with its TaskSharedSubjectType for serialization, and @Required makes both
 * keys mandatory when decoding input. The top-level function fills a Builder from a block and
 * builds the result.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Identifier and type of the subject entity.
 */
@Serializable
data class TaskSharedSubject(
    @SerialName("id") @Required val id: String, 
    @SerialName("type") @Required val type: com.jetbrains.jcp.agent.spawner.tasks.mpp.model.TaskSharedSubjectType
) {
    class Builder {
        public lateinit var id: String
        public lateinit var type: com.jetbrains.jcp.agent.spawner.tasks.mpp.model.TaskSharedSubjectType
        
        internal fun build(): TaskSharedSubject {
            return TaskSharedSubject(id = id, type = type)
        }
    }
}

/**
 * Both id and type must be set inside the block, or build throws on the first unset lateinit
 * property.
 */
fun TaskSharedSubject(block: TaskSharedSubject.Builder.() -> Unit): TaskSharedSubject {
    val builder = TaskSharedSubject.Builder()
    builder.block()
    return builder.build()
}
