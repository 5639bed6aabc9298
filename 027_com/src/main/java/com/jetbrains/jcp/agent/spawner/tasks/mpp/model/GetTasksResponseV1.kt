/*
 * Models a serializable page of TaskV1 entries with a total count, keyed as "items" and "total" by
 * kotlinx.serialization. Equality, hashing and toString all come from both fields, and the Builder
 * with the factory function fills those fields inside a block before constructing.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.properties.Delegates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetTasksResponseV1 (
    @SerialName("items")
    val items: List<TaskV1>,
    @SerialName("total")
    val total: Int,
) {
    override fun toString(): String = buildString {
        append("GetTasksResponseV1(")
        append("items=$items, ")
        append("total=$total")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTasksResponseV1) return false
        if (items != other.items) return false
        if (total != other.total) return false
        return true
    }

    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + total.hashCode()
        return result
    }

    class Builder {
        lateinit var items: List<TaskV1>
        /**
         * Reading this before it is assigned throws IllegalStateException, as the lateinit list
         * does.
         */
        var total by Delegates.notNull<Int>()

        /**
         * The block must set both fields, or this read fails.
         */
        internal fun build(): GetTasksResponseV1 = GetTasksResponseV1(
            items = items,
            total = total,
        )
    }
}

// Builds an instance by applying the block to a fresh Builder.
fun GetTasksResponseV1(block: GetTasksResponseV1.Builder.() -> Unit): GetTasksResponseV1 {
    val builder = GetTasksResponseV1.Builder()
    builder.block()
    return builder.build()
}
