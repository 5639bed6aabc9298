/*
 * Represents a field-less bad-credentials failure from preparing an environment, serialized under
 * the name "bad_credentials" as a PrepareEnvironmentFailure subtype.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "bad_credentials")
class PrepareEnvironmentBadCredentials : PrepareEnvironmentFailure {

    override fun toString(): String =
        "PrepareEnvironmentBadCredentials()"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentBadCredentials) return false
        return true
    }

    /**
     * Hashing a fixed string gives all instances the same hash, as equals requires when it treats
     * every instance as equal.
     */
    override fun hashCode(): Int =
        "PrepareEnvironmentBadCredentials".hashCode()

    class Builder {

        internal fun build(): PrepareEnvironmentBadCredentials = PrepareEnvironmentBadCredentials(
        )
    }
}

/**
 * The block runs against a Builder that has no properties, and build returns a fresh instance each
 * time.
 */
fun PrepareEnvironmentBadCredentials(block: (PrepareEnvironmentBadCredentials.Builder.() -> Unit)): PrepareEnvironmentBadCredentials = PrepareEnvironmentBadCredentials.Builder().apply(block).build()
