package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * @property keyPath The path to the key file that could not be accessed.
 */
@Serializable
@SerialName("key_permission_denied")
@JsonClassDiscriminator("code")
public class PrepareEnvironmentKeyPermissionDenied(
    @SerialName("keyPath")
    public val keyPath: String,
) : PrepareEnvironmentFailure {
    override fun toString(): String = buildString {
        append("PrepareEnvironmentKeyPermissionDenied(")
        append("keyPath=$keyPath")
        append(")")
    }

    /**
     * Two instances are equal exactly when their keyPath strings match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentKeyPermissionDenied) return false
        if (keyPath != other.keyPath) return false
        return true
    }

    /**
     * Uses only keyPath, matching equals.
     */
    override fun hashCode(): Int {
        val result = keyPath.hashCode()
        return result
    }

    public class Builder {
        /**
         * The path to the key file that could not be accessed.
         */
        public lateinit var keyPath: String

        /**
         * Throws UninitializedPropertyAccessException if keyPath was never assigned.
         */
        internal fun build(): PrepareEnvironmentKeyPermissionDenied    = PrepareEnvironmentKeyPermissionDenied(keyPath)
    }
}
