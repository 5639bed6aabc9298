package com.jetbrains.app.daemon.endpoints.ssh.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A message of the `/ssh/events/{connection}` socket: a process event or an authentication prompt. */
@Serializable
sealed interface SshEventMessage {
  @Serializable
  @SerialName("process")
  data class ProcessEventMessage(@SerialName("processEvent") val processEvent: ProcessEvent) : SshEventMessage

  @Serializable
  @SerialName("prompt")
  data class PromptEventMessage(@SerialName("promptEvent") val promptEvent: PromptEvent) : SshEventMessage
}
