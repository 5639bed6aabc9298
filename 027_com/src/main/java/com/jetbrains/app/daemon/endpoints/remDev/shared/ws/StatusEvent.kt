/*
 * Models the status a remote connection reports as a closed set of event variants, with
 * serialization of the whole interface routed through StatusEventSerializer. Most variants are
 * plain objects, and a few carry an optional string detail.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = StatusEventSerializer::class)
sealed interface StatusEvent {
  @Serializable
  @SerialName("no_problem")
  data object NoProblem : StatusEvent

  @Serializable
  @SerialName("connection_timed_out")
  data object ConnectionTimedOut : StatusEvent

  @Serializable
  @SerialName("connection_failed")
  data class ConnectionFailed(val details: String?) : StatusEvent

  @Serializable
  @SerialName("backend_not_running")
  data object BackendNotRunning : StatusEvent

  @Serializable
  @SerialName("agentDroppedConnection")
  data object AgentDroppedConnection : StatusEvent

  @Serializable
  @SerialName("authError")
  data class AuthenticationError(val deniedKeyPath: String?) : StatusEvent

  @Serializable
  @SerialName("noRouteToHost")
  data object NoRouteToHost : StatusEvent

  /**
   * Unknown carries a whole JsonObject rather than typed fields, and its own serializer replaces
   * the generated one for this variant only.
   */
  @Serializable(with = StatusEventUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : StatusEvent
}
