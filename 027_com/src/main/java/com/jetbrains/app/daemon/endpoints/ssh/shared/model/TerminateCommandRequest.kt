/*
 * Pairs the `/ssh/terminate` body with a builder DSL. The top-level function applies the block to
 * a fresh Builder and then builds.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of `/ssh/terminate`: the process to end on the given connection. */
@Serializable
data class TerminateCommandRequest(
  @SerialName("connectionHandle") val connectionHandle: String,
  @SerialName("processId") val processId: String,
) {
  class Builder {
    lateinit var connectionHandle: String
    lateinit var processId: String

    /**
     * Throws UninitializedPropertyAccessException if the block left either lateinit field unset.
     */
    internal fun build(): TerminateCommandRequest = TerminateCommandRequest(connectionHandle, processId)
  }
}

fun TerminateCommandRequest(block: TerminateCommandRequest.Builder.() -> Unit): TerminateCommandRequest =
  TerminateCommandRequest.Builder().apply(block).build()
