/*
 * Holds a single serializable boolean result, written under the key "success". Equality, hashing
 * and text output all depend only on that one field. Callers fill the nested Builder, and build()
 * copies the flag into a new instance.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TerminateIjentSessionResponse(
    @SerialName("success")
    public val success: Boolean,
) {
    override fun toString(): String = buildString {
        append("TerminateIjentSessionResponse(")
        append("success=$success")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TerminateIjentSessionResponse) return false

        if (success != other.success) return false

        return true
    }

    override fun hashCode(): Int {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so equal responses always hash
        // alike.
        var result = success.hashCode()

        return result
    }

    public class Builder internal constructor() {
        /**
         * With Delegates.notNull, reading this before it is assigned throws IllegalStateException,
         * so build() fails if success was never set.
         */
        public var success: Boolean by kotlin.properties.Delegates.notNull()

        internal fun build(): TerminateIjentSessionResponse = TerminateIjentSessionResponse(
            success = success,
        )
    }
}
