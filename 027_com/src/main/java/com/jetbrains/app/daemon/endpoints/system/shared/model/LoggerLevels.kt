/*
 * Serializable value object holding a map from string keys to LogLevel under the JSON key
 * "levels", compared and hashed by that map alone. Because the map is @Contextual, its serializer
 * comes from the SerializersModule configured at runtime. A mutable Builder holds the map until
 * build() copies it in.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class LoggerLevels(
    @SerialName("levels")
    @Contextual
    public val levels: Map<String, LogLevel>,
) {
    override fun toString(): String = buildString {
        append("LoggerLevels(")
        append("levels=$levels")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoggerLevels) return false
        // Kotlin map equality compares entries, so two maps with the same pairs are equal whatever
        // their order or implementation.
        if (levels != other.levels) return false
        return true
    }

    override fun hashCode(): Int {
        val result = levels.hashCode()
        return result
    }

    public class Builder {
        /**
         * Calling build() before this is assigned throws UninitializedPropertyAccessException.
         */
        public lateinit var levels: Map<String, LogLevel>

        internal fun build(): LoggerLevels = LoggerLevels(levels)
    }
}
