/*
 * Holds the id returned for an upsert as a serializable value that is compared and hashed by that
 * id alone. It is built through a Builder, which the top-level function drives with a lambda.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IntellijOpenMethodUpsertResponse(@SerialName("id") val id: String) {
    override fun toString(): String = buildString {
        append("IntellijOpenMethodUpsertResponse(")
        append("id=$id")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijOpenMethodUpsertResponse) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        val result = id.hashCode()
        return result
    }

    class Builder {
        lateinit var id: String

        internal fun build(): IntellijOpenMethodUpsertResponse = IntellijOpenMethodUpsertResponse(id = id)
    }
}

/**
 * Runs the block on a fresh Builder, then builds, so a block that never sets id makes build throw
 * UninitializedPropertyAccessException.
 */
fun IntellijOpenMethodUpsertResponse(
    block: IntellijOpenMethodUpsertResponse.Builder.() -> Unit
): IntellijOpenMethodUpsertResponse = IntellijOpenMethodUpsertResponse.Builder().apply(block).build()
