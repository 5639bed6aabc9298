/*
 * Converts DeploymentControlEvent values to and from their wire form, and works the same way as
 * the command serializer. On decode, a lambda passed to the shared deserialize helper maps a type
 * name to one of three event serializers and sends every other name to Unknown. On encode, each
 * event subtype is passed to the shared serialize helper together with its matching name.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Polymorphic serializer for [DeploymentControlEvent]. Unrecognized type discriminators are
 * decoded as [DeploymentControlEvent.Unknown], which itself cannot be serialized.
 */
@Suppress("UNCHECKED_CAST")
internal object DeploymentControlEventSerializer : KSerializer<DeploymentControlEvent> {

  /**
   * Reuses Unknown's descriptor as the descriptor for the whole event type.
   */
  override val descriptor: SerialDescriptor =
    DeploymentControlEvent.Unknown.serializer().descriptor

  /**
   * A new event name such as "progress" decodes as Unknown instead of raising an error, so unknown
   * events can be skipped.
   */
  override fun deserialize(decoder: Decoder): DeploymentControlEvent =
    decoder.deserialize(
      serializerFor = { type ->
        when (type) {
          "ask" -> DeploymentControlEvent.ControlAsk.serializer()
          "askWithdrawn" -> DeploymentControlEvent.ControlAskWithdrawn.serializer()
          "authRequest" -> DeploymentControlEvent.ControlAuthRequest.serializer()
          else -> DeploymentControlEvent.Unknown.serializer()
        }
      },
    ) as DeploymentControlEvent

  override fun serialize(encoder: Encoder, value: DeploymentControlEvent) {
    // Unknown cannot be encoded. error() throws IllegalStateException, so only the three named
    // events can be sent.
    when (value) {
      is DeploymentControlEvent.ControlAsk -> encoder.serialize(
        DeploymentControlEvent.ControlAsk.serializer(),
        value,
        "ask",
      )
      is DeploymentControlEvent.ControlAskWithdrawn -> encoder.serialize(
        DeploymentControlEvent.ControlAskWithdrawn.serializer(),
        value,
        "askWithdrawn",
      )
      is DeploymentControlEvent.ControlAuthRequest -> encoder.serialize(
        DeploymentControlEvent.ControlAuthRequest.serializer(),
        value,
        "authRequest",
      )
      is DeploymentControlEvent.Unknown -> error("Cannot serialize Unknown")
    }
  }
}
