/*
 * Represents a field-less authentication-error outcome of preparing an environment, built either
 * directly or through a builder-style function. It carries the serial name "authentication_error",
 * which kotlinx polymorphic serialization uses as its type discriminator.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "authentication_error")
class PrepareEnvironmentAuthenticationError : PrepareEnvironmentFailure {

    override fun toString(): String =
        "PrepareEnvironmentAuthenticationError()"

    /**
     * With no fields, every instance equals every other, which is consistent with the constant
     * hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentAuthenticationError) return false
        return true
    }

    override fun hashCode(): Int =
        "PrepareEnvironmentAuthenticationError".hashCode()

    class Builder {

        internal fun build(): PrepareEnvironmentAuthenticationError = PrepareEnvironmentAuthenticationError(
        )
    }
}

fun PrepareEnvironmentAuthenticationError(block: (PrepareEnvironmentAuthenticationError.Builder.() -> Unit)): PrepareEnvironmentAuthenticationError = PrepareEnvironmentAuthenticationError.Builder().apply(block).build()
