/*
 * Models the payload-free "connection_timeout" failure of preparing an environment. Every instance
 * equals every other, and a nested builder with nothing to set backs the block-based factory.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("connection_timeout")
class PrepareEnvironmentConnectionTimeout : PrepareEnvironmentFailure {
    override fun toString(): String = buildString {
        append("PrepareEnvironmentConnectionTimeout(")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentConnectionTimeout) return false
        return true
    }

    override fun hashCode(): Int {
        // A constant string hash keeps every instance in one hash bucket, in line with equals
        // accepting any instance of this class.
        return "PrepareEnvironmentConnectionTimeout".hashCode()
    }

    class Builder {
        internal fun build(): PrepareEnvironmentConnectionTimeout = PrepareEnvironmentConnectionTimeout()

    }
}
