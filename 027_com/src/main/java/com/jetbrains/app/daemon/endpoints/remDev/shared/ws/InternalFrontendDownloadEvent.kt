package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message of the internal frontend-download socket: the step reached and its progress, or the
 * error that ended the download.
 */
@Serializable
data class InternalFrontendDownloadEvent(
  @SerialName("buildNumber") val buildNumber: String,
  @SerialName("step") val step: FrontendDownloadProgressStep? = null,
  @SerialName("progress") val progress: Double? = null,
  @SerialName("error") val error: FrontendDownloadErrorType? = null,
)
