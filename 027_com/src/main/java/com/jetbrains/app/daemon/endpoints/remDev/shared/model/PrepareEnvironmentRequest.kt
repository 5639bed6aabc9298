/*
 * Holds the single connection handle sent in a prepare-environment request, plus a mutable builder
 * that assembles it.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrepareEnvironmentRequest(
    @SerialName("connectionHandle")
    val connectionHandle: String,
) {
    class Builder {
        lateinit var connectionHandle: String

        /**
         * Throws UninitializedPropertyAccessException if connectionHandle was never assigned
         * before building.
         */
        internal fun build(): PrepareEnvironmentRequest = PrepareEnvironmentRequest(connectionHandle)
    }
}
