package com.jetbrains.app.daemon.endpoints.runtime.shared

/**
 * Sealed, so withIncoming can match its three implementations without an else branch.
 */
sealed interface Serializers<out I, in O> {
    fun deserialize(text: String): I
    fun serialize(value: @UnsafeVariance O): String
}
