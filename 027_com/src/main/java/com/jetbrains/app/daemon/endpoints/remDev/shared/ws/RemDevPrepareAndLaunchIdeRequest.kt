package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Requests of the prepare-and-launch IDE interaction. Each variant is
 * selected by its `@SerialName` when (de)serialized polymorphically.
 */
@Serializable
sealed interface RemDevPrepareAndLaunchIdeRequest {
  /**
   * Serialized under the "start" tag. The nullable fields have no defaults, so a default Json
   * configuration still expects each key to be present, with null allowed.
   */
  @Serializable
  @SerialName("start")
  data class RemDevPrepareAndLaunchIdeStartRequest(
    val toolId: String,
    val buildNumber: String,
    val frontendEelRoot: String?,
    val ijLightMode: IjLightLaunchDecision?,
    val target: RemDevLaunchTarget,
    val forceRequestedBuild: Boolean?,
  ) : RemDevPrepareAndLaunchIdeRequest

  /**
   * Serialized under the "decision" tag. The decision is a plain String, and nothing here limits
   * it to a fixed set of values.
   */
  @Serializable
  @SerialName("decision")
  data class RemDevPrepareAndLaunchIdeDecision(val decision: String) : RemDevPrepareAndLaunchIdeRequest

  /**
   * Asks to stop the backend identified by [channelId].
   */
  @Serializable
  @SerialName("stopBackend")
  data class RemDevPrepareAndLaunchStopBackendRequest(
    val channelId: String,
  ) : RemDevPrepareAndLaunchIdeRequest

  /**
   * Answer to an authentication prompt, carried as a nested [PromptResponse].
   */
  @Serializable
  @SerialName("authResponse")
  data class RemDevPrepareAndLaunchAuthResponse(val response: PromptResponse) : RemDevPrepareAndLaunchIdeRequest
}
