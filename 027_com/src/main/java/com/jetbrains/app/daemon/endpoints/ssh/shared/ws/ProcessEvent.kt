package com.jetbrains.app.daemon.endpoints.ssh.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What happened to a process started over a connection, told apart by its "type" field. */
@Serializable
sealed interface ProcessEvent {
  @Serializable
  @SerialName("exited")
  data class ProcessExited(@SerialName("processId") val processId: String, @SerialName("exitCode") val exitCode: Int) : ProcessEvent

  @Serializable
  @SerialName("error")
  data class ErrorEvent(@SerialName("processId") val processId: String, @SerialName("error") val error: SshError) : ProcessEvent
}
