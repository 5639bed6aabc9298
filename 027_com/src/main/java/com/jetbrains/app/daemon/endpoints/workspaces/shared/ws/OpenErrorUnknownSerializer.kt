/*
 * Writes OpenError.Unknown as the bare JSON object it carries, and reads any JSON object back into
 * one, delegating both ways to the JsonObject serializer.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object OpenErrorUnknownSerializer : KSerializer<OpenError.Unknown> {
 private val delegateSerializer = JsonObject.serializer()
 /**
  * Keeps JsonObject's descriptor shape under the serial name "unknown".
  */
 override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

 override fun serialize(encoder: Encoder, value: OpenError.Unknown) {
   encoder.encodeSerializableValue(delegateSerializer, value.data)
 }

 override fun deserialize(decoder: Decoder): OpenError.Unknown {
   // Works only under the Json format, since JsonObject's serializer needs a JSON decoder.
   val data = decoder.decodeSerializableValue(delegateSerializer)
   return OpenError.Unknown(data)
 }
}
