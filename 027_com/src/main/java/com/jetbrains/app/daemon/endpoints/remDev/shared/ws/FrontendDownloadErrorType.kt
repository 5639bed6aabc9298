/*
 * Lists the ways a frontend archive download can fail, as carried in the error field of
 * InternalFrontendDownloadEvent. Each known kind is a stateless data object with a fixed wire
 * name. Anything else becomes Unknown, which keeps a JSON object instead. The whole hierarchy is
 * encoded and decoded by the serializer set on the interface, so a new case must keep its name
 * matching that serializer too.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Why a frontend archive download failed; the serial names match FrontendDownloadErrorTypeSerializer.
 */
@Serializable(with = FrontendDownloadErrorTypeSerializer::class)
sealed interface FrontendDownloadErrorType {
  @Serializable
  @SerialName("network-error")
  data object NetworkError : FrontendDownloadErrorType

  @Serializable
  @SerialName("manifest-generation-error")
  data object ManifestGenerationError : FrontendDownloadErrorType

  @Serializable
  @SerialName("timeout")
  data object TimeoutError : FrontendDownloadErrorType

  @Serializable
  @SerialName("unsupported-archive-format")
  data object UnsupportedArchiveFormatError : FrontendDownloadErrorType

  /**
   * The wire name is "http-error", which is not derived from the class name.
   */
  @Serializable
  @SerialName("http-error")
  data object UnexpectedHttpStatusError : FrontendDownloadErrorType

  @Serializable
  @SerialName("archive-extraction-error")
  data object ArchiveExtractionError : FrontendDownloadErrorType

  @Serializable
  @SerialName("file-modification-error")
  data object FileModificationError : FrontendDownloadErrorType

  @Serializable
  @SerialName("archive-verification-error")
  data object ArchiveVerificationError : FrontendDownloadErrorType

  @Serializable
  @SerialName("artifact-not-found")
  data object ArtifactNotFoundError : FrontendDownloadErrorType

  @Serializable
  @SerialName("unexpected-error")
  data object UnexpectedError : FrontendDownloadErrorType

  /**
   * Uses its own serializer instead of the generated one; data holds the JSON object that came
   * with this error.
   */
  @Serializable(with = FrontendDownloadErrorTypeUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : FrontendDownloadErrorType
}
