/*
 * Reads and writes the Unknown status event as a raw JSON object, handing both directions to
 * JsonObject's serializer and wrapping or unwrapping the data field.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object StatusEventUnknownSerializer : KSerializer<StatusEvent.Unknown> {
  private val delegateSerializer = JsonObject.serializer()

  /**
   * The descriptor reuses JsonObject's descriptor under the serial name "unknown".
   */
  override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(encoder: Encoder, value: StatusEvent.Unknown) {
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): StatusEvent.Unknown {
    // The JsonObject serializer needs a JSON decoder, so this works only within kotlinx Json.
    val data = decoder.decodeSerializableValue(delegateSerializer)
    return StatusEvent.Unknown(data)
  }
}
