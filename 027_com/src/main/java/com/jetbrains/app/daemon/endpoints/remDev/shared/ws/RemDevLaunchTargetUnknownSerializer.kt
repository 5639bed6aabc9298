/*
 * Reads and writes RemDevLaunchTarget.Unknown as a raw JsonObject, so a target of an unrecognized
 * kind keeps its whole payload.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object RemDevLaunchTargetUnknownSerializer : KSerializer<RemDevLaunchTarget.Unknown> {
  private val delegateSerializer = JsonObject.serializer()
  /**
   * Reuses the JsonObject descriptor's structure under the serial name "unknown".
   */
  override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(encoder: Encoder, value: RemDevLaunchTarget.Unknown) {
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): RemDevLaunchTarget.Unknown {
    // The input must be a JSON object, because other JSON shapes are rejected by the JsonObject
    // serializer.
    val data = decoder.decodeSerializableValue(delegateSerializer)
    return RemDevLaunchTarget.Unknown(data)
  }
}
