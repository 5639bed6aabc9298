/*
 * Declares the messages a client sends to the daemon: an auth response, a launch request with no
 * payload, and an Unknown fallback that keeps raw JSON.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Encoding goes through ClientToDaemonMessageSerializer instead of the default sealed-class
 * serializer.
 */
@Serializable(ClientToDaemonMessageSerializer::class)
sealed interface ClientToDaemonMessage {
  @Serializable
  @SerialName("authResponse")
  data class AuthResponse(val response: PromptResponse) : ClientToDaemonMessage

  /**
   * As a data object, LaunchBackend has a single instance and carries no fields.
   */
  @Serializable
  @SerialName("launchBackend")
  data object LaunchBackend : ClientToDaemonMessage

  /**
   * Unknown keeps its payload as raw JSON in data.
   */
  @Serializable(ClientToDaemonMessageUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : ClientToDaemonMessage
}
