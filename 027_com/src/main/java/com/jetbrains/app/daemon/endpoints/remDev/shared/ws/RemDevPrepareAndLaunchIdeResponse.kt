/*
 * Models each kind of message in a prepare-and-launch IDE exchange as a subtype of one sealed
 * interface, so kotlinx.serialization can encode and decode them polymorphically. The SerialName
 * string is written as the class discriminator and picks the subtype on decoding. A new message
 * needs its own Serializable subtype with a SerialName that no other subtype uses.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface RemDevPrepareAndLaunchIdeResponse {
  /**
   * Only state must be non-null here; the channel, tool, version, build and progress fields may
   * all be null.
   */
  @Serializable
  @SerialName("state")
  data class RemDevPrepareAndLaunchIdeStateUpdate(
    val channelId: String?,
    val toolId: String?,
    val version: String?,
    val buildNumber: String?,
    val state: DaemonChannelStateModel,
    val progress: Double?,
  ) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("deployment-key")
  data class RemDevPrepareAndLaunchIdeDeploymentKeyAssigned(
    val connectionHandle: String,
    val toolId: String
  ) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("ask")
  data class RemDevPrepareAndLaunchIdeAsk(
    val scenario: String,
    val ideName: String,
    val buildNumber: String
  ) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("finished")
  data class RemDevPrepareAndLaunchIdeFinished(val buildNumber: String, val channelId: String) : RemDevPrepareAndLaunchIdeResponse

  /**
   * Frontend download messages carry the buildNumber they refer to, and progress may be null.
   */
  @Serializable
  @SerialName("frontend-download-progress")
  data class FrontendDownloadProgress(
    val buildNumber: String,
    val step: FrontendDownloadProgressStep,
    val progress: Double?
  ) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("frontend-download-error")
  data class FrontendDownloadError(
    val buildNumber: String,
    val error: FrontendDownloadErrorType
  ) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("error")
  data class RemDevPrepareAndLaunchIdeError(val error: LaunchError) : RemDevPrepareAndLaunchIdeResponse

  /**
   * The discriminators mix camelCase and kebab-case, and the other side must match each one
   * exactly.
   */
  @Serializable
  @SerialName("authRequest")
  data class RemDevPrepareAndLaunchAuthRequest(val event: PromptEvent) : RemDevPrepareAndLaunchIdeResponse

  @Serializable
  @SerialName("environmentInfo")
  data class RemDevPrepareAndLaunchEnvironmentInfo(val info: EnvironmentInfo) : RemDevPrepareAndLaunchIdeResponse
}
