/*
 * Models the "error" response of preparing an environment, which carries a list of failures such
 * as refused or timed-out connections. Equality and hash code come only from that list.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("error")
class PrepareEnvironmentError(
    @SerialName("failures")
    val failures: List<PrepareEnvironmentFailure>,
) : PrepareEnvironmentResponse {
    override fun toString(): String = buildString {
        append("PrepareEnvironmentError(")
        append("failures=$failures")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentError) return false
        // List equality compares elements in order, so [refused, timeout] equals another [refused,
        // timeout] but not [timeout, refused].
        if (failures != other.failures) return false
        return true
    }

    override fun hashCode(): Int {
        var result = failures.hashCode()
        return result
    }

    class Builder {
        /**
         * Because this is lateinit, build throws UninitializedPropertyAccessException if the block
         * never assigns failures.
         */
        lateinit var failures: List<PrepareEnvironmentFailure>

        internal fun build(): PrepareEnvironmentError = PrepareEnvironmentError(
            failures = failures,
        )
    }
}

fun PrepareEnvironmentError(
  block: PrepareEnvironmentError.Builder.() -> Unit,
): PrepareEnvironmentError = PrepareEnvironmentError.Builder().apply(block).build()
