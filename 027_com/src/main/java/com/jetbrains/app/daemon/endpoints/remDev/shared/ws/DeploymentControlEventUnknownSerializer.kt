/*
 * Keeps the payload of an unrecognized event as a JsonObject. The payload is decoded and encoded
 * by delegating to JsonObject.serializer(), whose descriptor is reused under the name "unknown".
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object DeploymentControlEventUnknownSerializer :
  KSerializer<DeploymentControlEvent.Unknown> {
  private val delegateSerializer = JsonObject.serializer()
  override val descriptor: SerialDescriptor =
    SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(
    encoder: Encoder,
    value: DeploymentControlEvent.Unknown,
  ) {
    // Emits just the held object, with no type name.
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): DeploymentControlEvent.Unknown {
    // Decoding fails if the input is not a JSON object, or if the decoder does not belong to the
    // Json format.
    val data =
      decoder.decodeSerializableValue(delegateSerializer)
    return DeploymentControlEvent.Unknown(data)
  }
}
