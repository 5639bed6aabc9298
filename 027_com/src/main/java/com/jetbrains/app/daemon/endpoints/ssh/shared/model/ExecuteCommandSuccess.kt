package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A command the daemon started; its exit and errors come over the events socket under this process id, its stdin and
 * stdout over one Unix domain socket and its stderr over another; the SOCKS port when a dynamic proxy was asked for.
 */
@Serializable
@SerialName("success")
data class ExecuteCommandSuccess(
  @SerialName("processId") val processId: String,
  @SerialName("stdinStdoutSocketPath") val stdinStdoutSocketPath: String,
  @SerialName("stderrSocketPath") val stderrSocketPath: String,
  @SerialName("dynamicProxyPort") val dynamicProxyPort: Int? = null,
) : ExecuteCommandResponse
