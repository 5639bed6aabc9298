/*
 * Serializable request body carrying the new session name under the JSON key name. Equality and
 * hash depend on that name alone. The nested Builder has an internal build, so only code in this
 * module can assemble instances through it.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RenameSessionRequest (
    @SerialName("name")
    val name: String
) {
    override fun toString(): String = buildString {
        append("RenameSessionRequest(")
        append("name=$name")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RenameSessionRequest) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        val result = name.hashCode()
        return result
    }

    class Builder internal constructor() {
        lateinit var name: String

        /**
         * Reading the lateinit name throws if the name was never assigned, so it must be set
         * before build.
         */
        internal fun build(): RenameSessionRequest = RenameSessionRequest(
            name = name,
        )
    }
}
