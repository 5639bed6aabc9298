/*
 * Reads and writes the Unknown deployment event as a bare JSON object, keeping the whole object in
 * data so that no field is dropped.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object BackendDeploymentEventUnknownSerializer : KSerializer<BackendDeploymentEvent.Unknown> {
  private val delegateSerializer = JsonObject.serializer()

  /**
   * Same structure as the JsonObject descriptor, only renamed to "unknown".
   */
  override val descriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(encoder: Encoder, value: BackendDeploymentEvent.Unknown) {
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): BackendDeploymentEvent.Unknown {
    // JsonObject's serializer needs a Json decoder, so this works only under the Json format.
    val data = decoder.decodeSerializableValue(delegateSerializer)
    return BackendDeploymentEvent.Unknown(data)
  }
}
