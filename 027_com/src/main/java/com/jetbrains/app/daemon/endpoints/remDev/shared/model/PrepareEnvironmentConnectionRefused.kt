/*
 * Models the payload-free "connection_refused" failure of preparing an environment. Every instance
 * equals every other, and a nested builder with nothing to set backs the block-based factory.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("connection_refused")
class PrepareEnvironmentConnectionRefused : PrepareEnvironmentFailure {
    override fun toString(): String = buildString {
        append("PrepareEnvironmentConnectionRefused(")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentConnectionRefused) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashing a fixed string gives all instances one hash code, which matches equals treating
        // any two instances as equal.
        return "PrepareEnvironmentConnectionRefused".hashCode()
    }

    class Builder {
        internal fun build(): PrepareEnvironmentConnectionRefused = PrepareEnvironmentConnectionRefused()

    }
}
