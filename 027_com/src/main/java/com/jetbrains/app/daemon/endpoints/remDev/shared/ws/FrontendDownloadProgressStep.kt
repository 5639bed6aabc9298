/*
 * Lists the progress steps of a frontend archive download as a sealed hierarchy. The four fixed
 * steps are singleton objects, and a step whose name is not recognised on input is kept as Unknown
 * with its raw JSON. Reading and writing go through FrontendDownloadProgressStepSerializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Represents a progress step of the frontend archive download process
 */
@Serializable(with = FrontendDownloadProgressStepSerializer::class)
sealed interface FrontendDownloadProgressStep {
  @Serializable
  @SerialName("checking-existing-installation")
  data object CheckingExistingInstallationStep : FrontendDownloadProgressStep

  @Serializable
  @SerialName("downloading-archive")
  data object DownloadingArchiveStep : FrontendDownloadProgressStep

  @Serializable
  @SerialName("verifying-archive")
  data object VerifyingArchiveStep : FrontendDownloadProgressStep

  @Serializable
  @SerialName("extracting-archive")
  data object ExtractingArchiveStep : FrontendDownloadProgressStep

  /**
   * Unknown has its own serializer, so its payload is the JSON object itself rather than a wrapped
   * field.
   */
  @Serializable(with = FrontendDownloadProgressStepUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : FrontendDownloadProgressStep
}
