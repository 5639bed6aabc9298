/*
 * Wraps a new task name for serialization under the key "name", with equality, hashing and
 * toString based only on that string; instances come from the constructor or from the block-based
 * factory below.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RenameTaskRequest (
    @SerialName("name")
    val name: String,
) {
    override fun toString(): String = buildString {
        append("RenameTaskRequest(")
        append("name=$name")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RenameTaskRequest) return false
        // Strings compare by content, so requests with equal names are equal.
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        return result
    }

    class Builder {
        /**
         * If this is left unset, build throws UninitializedPropertyAccessException when it reads
         * it.
         */
        lateinit var name: String

        internal fun build(): RenameTaskRequest = RenameTaskRequest(
            name = name,
        )
    }
}

// Builds an instance by applying the block to a fresh Builder.
fun RenameTaskRequest(block: RenameTaskRequest.Builder.() -> Unit): RenameTaskRequest {
    val builder = RenameTaskRequest.Builder()
    builder.block()
    return builder.build()
}
