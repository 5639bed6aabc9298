/*
 * Reads and writes Unknown steps as the bare JSON object they hold, adding no wrapper of its own.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object FrontendDownloadProgressStepUnknownSerializer : KSerializer<FrontendDownloadProgressStep.Unknown> {
  private val delegateSerializer: KSerializer<JsonObject> = JsonObject.serializer()

  /**
   * Keeps the JsonObject descriptor's shape under the serial name unknown, matching the SerialName
   * on Unknown.
   */
  override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

  override fun serialize(encoder: Encoder, value: FrontendDownloadProgressStep.Unknown) {
    encoder.encodeSerializableValue(delegateSerializer, value.data)
  }

  override fun deserialize(decoder: Decoder): FrontendDownloadProgressStep.Unknown {
    // Whatever JSON object the decoder yields is stored whole in data, so none of its fields are
    // dropped.
    return FrontendDownloadProgressStep.Unknown(decoder.decodeSerializableValue(delegateSerializer))
  }
}
