/*
 * Reads and writes FrontendDownloadProgressStep by a string discriminator. On input, the name is
 * mapped to the serializer of the matching step, and any unlisted name falls back to Unknown. On
 * output, each known step is written with its own serializer and its name. Unknown cannot be
 * written.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FrontendDownloadProgressStepSerializer : KSerializer<FrontendDownloadProgressStep> {
  /**
   * The descriptor is borrowed from Unknown's serializer, so it carries the serial name unknown
   * over a JsonObject shape rather than a polymorphic one.
   */
  override val descriptor: SerialDescriptor = FrontendDownloadProgressStep.Unknown.serializer().descriptor

  override fun deserialize(decoder: Decoder): FrontendDownloadProgressStep {
    // The lambda gets the discriminator and returns the serializer for the rest of the value. For
    // example, verifying-archive yields VerifyingArchiveStep, while an unlisted name such as foo
    // yields Unknown.
    return decoder.deserialize { discriminator ->
      when (discriminator) {
        "checking-existing-installation" -> FrontendDownloadProgressStep.CheckingExistingInstallationStep.serializer()
        "downloading-archive" -> FrontendDownloadProgressStep.DownloadingArchiveStep.serializer()
        "verifying-archive" -> FrontendDownloadProgressStep.VerifyingArchiveStep.serializer()
        "extracting-archive" -> FrontendDownloadProgressStep.ExtractingArchiveStep.serializer()
        else -> FrontendDownloadProgressStep.Unknown.serializer()
      }
    }
  }

  override fun serialize(encoder: Encoder, value: FrontendDownloadProgressStep) {
    // These strings must match the names in deserialize and the SerialName annotations, or written
    // steps would be read back as Unknown. Passing an Unknown value makes error throw
    // IllegalStateException.
    when (value) {
      is FrontendDownloadProgressStep.CheckingExistingInstallationStep -> {
        encoder.serialize(FrontendDownloadProgressStep.CheckingExistingInstallationStep.serializer(), value, "checking-existing-installation")
      }
      is FrontendDownloadProgressStep.DownloadingArchiveStep -> {
        encoder.serialize(FrontendDownloadProgressStep.DownloadingArchiveStep.serializer(), value, "downloading-archive")
      }
      is FrontendDownloadProgressStep.VerifyingArchiveStep -> {
        encoder.serialize(FrontendDownloadProgressStep.VerifyingArchiveStep.serializer(), value, "verifying-archive")
      }
      is FrontendDownloadProgressStep.ExtractingArchiveStep -> {
        encoder.serialize(FrontendDownloadProgressStep.ExtractingArchiveStep.serializer(), value, "extracting-archive")
      }
      is FrontendDownloadProgressStep.Unknown -> error("Cannot serialize Unknown")
    }
  }
}
