/*
 * Serializable failure variant, tagged proxy_command_failed, that holds the command text and its
 * output lines and has a Builder to gather both.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlin.properties.Delegates

@Serializable
@SerialName("proxy_command_failed")
@JsonClassDiscriminator("code")
data class PrepareEnvironmentProxyCommandFailed(
    @SerialName("command")
    val command: String,
    @SerialName("output")
    val output: List<String>,
) : PrepareEnvironmentFailure {
    class Builder {
        /**
         * Reading either property while unset throws: lateinit raises
         * UninitializedPropertyAccessException and notNull raises IllegalStateException, so build
         * needs both assigned.
         */
        lateinit var command: String
        var output by Delegates.notNull<List<String>>()

        internal fun build(): PrepareEnvironmentProxyCommandFailed = PrepareEnvironmentProxyCommandFailed(command, output)
    }
}
