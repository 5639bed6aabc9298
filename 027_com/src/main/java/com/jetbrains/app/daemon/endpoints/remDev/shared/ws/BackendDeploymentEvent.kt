/*
 * Models a backend deployment as a closed set of serializable events: idle, preparing, awaiting a
 * decision, progress, finished, failed, frontend download, plus an Unknown case that holds raw
 * JSON. Each case has its own SerialName label, and the interface is encoded and decoded through
 * BackendDeploymentEventSerializer rather than the default sealed serializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = com.jetbrains.app.daemon.endpoints.remDev.shared.ws.BackendDeploymentEventSerializer::class)
sealed interface BackendDeploymentEvent {
  /**
   * A data object, so the idle event is a single instance with no payload.
   */
  @Serializable
  @SerialName("idle")
  data object DeploymentIdle : BackendDeploymentEvent

  @Serializable
  @SerialName("preparing")
  data class DeploymentPreparing(val buildNumber: String) : BackendDeploymentEvent

  @Serializable
  @SerialName("awaiting-decision")
  data class DeploymentAwaitingDecision(val scenario: String, val ideName: String, val buildNumber: String) :
    BackendDeploymentEvent

  /**
   * Only state is required here; the identifiers, version and progress value may each be null.
   */
  @Serializable
  @SerialName("progress")
  data class DeploymentProgress(
    val channelId: String?,
    val toolId: String?,
    val version: String?,
    val buildNumber: String?,
    val state: DaemonChannelStateModel,
    val progress: Double?,
  ) : BackendDeploymentEvent

  /**
   * Start and finish times come in pairs for four phases, and any of them may be null.
   */
  @Serializable
  @SerialName("finished")
  data class DeploymentFinished(
    val buildNumber: String,
    val channelId: String,
    val downloadStartedAtMs: Long?,
    val downloadFinishedAtMs: Long?,
    val verifyingUnpackingStartedAtMs: Long?,
    val verifyingUnpackingFinishedAtMs: Long?,
    val installingConfiguringStartedAtMs: Long?,
    val installingConfiguringFinishedAtMs: Long?,
    val launchStartedAtMs: Long?,
    val launchFinishedAtMs: Long?,
  ) :
    BackendDeploymentEvent

  @Serializable
  @SerialName("failed")
  data class DeploymentFailed(
    val error: LaunchError,
    val buildNumber: String?,
    val frontendDownloadError: FrontendDownloadErrorType?,
  ) : BackendDeploymentEvent

  @Serializable
  @SerialName("frontend-download")
  data class DeploymentFrontendDownload(
    val buildNumber: String,
    val step: FrontendDownloadProgressStep,
    val progress: Double?,
  ) : BackendDeploymentEvent

  /**
   * Keeps the whole JsonObject and uses its own serializer instead of mapping fields.
   */
  @Serializable(with = BackendDeploymentEventUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : BackendDeploymentEvent

}
