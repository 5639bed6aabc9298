/*
 * Converts BackendDeploymentEvent values to and from their serialized form by pairing each subtype
 * with a string discriminator and handing the work to that subtype's generated serializer.
 * Decoding gives the shared deserialize helper a lambda that picks a serializer from the
 * discriminator, and any unlisted string falls back to Unknown. Encoding gives the shared
 * serialize helper each value with the same string, so the two when blocks must stay in step.
 * Unknown events can be read but never written.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** manual serializer for [BackendDeploymentEvent], picks the subtype serializer by discriminator */
internal object BackendDeploymentEventSerializer : KSerializer<BackendDeploymentEvent> {
  // the descriptor is borrowed from the serializer of the Unknown subtype
  override val descriptor = BackendDeploymentEvent.Unknown.serializer().descriptor

  /**
   * A new event subtype needs a case here and in serialize with the identical string; otherwise it
   * decodes silently as Unknown.
   */
  override fun deserialize(decoder: Decoder): BackendDeploymentEvent {
    return decoder.deserialize {
      // Example: a discriminator of "progress" selects DeploymentProgress, while "paused" or any
      // other unmatched string selects Unknown.
      when (it) {
        "awaiting-decision" -> BackendDeploymentEvent.DeploymentAwaitingDecision.serializer()
        "failed" -> BackendDeploymentEvent.DeploymentFailed.serializer()
        "finished" -> BackendDeploymentEvent.DeploymentFinished.serializer()
        "frontend-download" -> BackendDeploymentEvent.DeploymentFrontendDownload.serializer()
        "idle" -> BackendDeploymentEvent.DeploymentIdle.serializer()
        "preparing" -> BackendDeploymentEvent.DeploymentPreparing.serializer()
        "progress" -> BackendDeploymentEvent.DeploymentProgress.serializer()
        else -> BackendDeploymentEvent.Unknown.serializer()
      }
    }
  }

  override fun serialize(encoder: Encoder, value: BackendDeploymentEvent) {
    // The when covers every subtype listed here. Unknown throws IllegalStateException through
    // error, so an event read with an unrecognised discriminator cannot be sent back out.
    when (value) {
      is BackendDeploymentEvent.DeploymentIdle -> encoder.serialize(BackendDeploymentEvent.DeploymentIdle.serializer(), value, "idle")
      is BackendDeploymentEvent.DeploymentPreparing -> encoder.serialize(BackendDeploymentEvent.DeploymentPreparing.serializer(), value,
                                                                         "preparing")
      is BackendDeploymentEvent.DeploymentAwaitingDecision -> encoder.serialize(BackendDeploymentEvent.DeploymentAwaitingDecision.serializer(),
                                                                                value, "awaiting-decision")
      is BackendDeploymentEvent.DeploymentProgress -> encoder.serialize(BackendDeploymentEvent.DeploymentProgress.serializer(), value,
                                                                        "progress")
      is BackendDeploymentEvent.DeploymentFinished -> encoder.serialize(BackendDeploymentEvent.DeploymentFinished.serializer(), value,
                                                                        "finished")
      is BackendDeploymentEvent.DeploymentFailed -> encoder.serialize(BackendDeploymentEvent.DeploymentFailed.serializer(), value, "failed")
      is BackendDeploymentEvent.DeploymentFrontendDownload ->
        encoder.serialize(BackendDeploymentEvent.DeploymentFrontendDownload.serializer(), value, "frontend-download")
      is BackendDeploymentEvent.Unknown -> error("Cannot serialize Unknown")
    }
  }
}
