/*
 * Holds the body of an unrecognized command as a raw JsonObject. It reads and writes the body
 * through the library's JsonObject serializer, under a copy of that serializer's descriptor
 * renamed "unknown".
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object DeploymentControlCommandUnknownSerializer :
  KSerializer<DeploymentControlCommand.Unknown> {
  private val delegateSerializer = JsonObject.serializer()
  override val descriptor: SerialDescriptor =
    SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(
    encoder: Encoder,
    value: DeploymentControlCommand.Unknown,
  ) {
    // Only the stored object is written; no type name is added here.
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): DeploymentControlCommand.Unknown {
    // Input that is not a JSON object fails in the delegate. The JsonObject serializer also works
    // only with the Json format.
    val data =
      decoder.decodeSerializableValue(delegateSerializer)
    return DeploymentControlCommand.Unknown(data)
  }
}
