/*
 * Stores an unrecognised download error as its raw JSON object and writes that object back out
 * unchanged.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object FrontendDownloadErrorTypeUnknownSerializer : KSerializer<FrontendDownloadErrorType.Unknown> {
    /**
     * The JsonObject serializer only works with JSON encoders and decoders, so this type cannot
     * round-trip through other formats.
     */
    private val delegateSerializer = JsonObject.serializer()
    /**
     * Serial name "unknown", with the element structure of JsonObject.
     */
    override val descriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: FrontendDownloadErrorType.Unknown) {
        // Writes the stored object exactly as it was read, with nothing added.
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): FrontendDownloadErrorType.Unknown {
        // The whole incoming object, discriminator included if present, is kept as data.
        val data = decoder.decodeSerializableValue(delegateSerializer)
        return FrontendDownloadErrorType.Unknown(data)
    }
}
