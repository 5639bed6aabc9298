/*
 * Reads and writes Unknown as a bare JSON object: it wraps the decoded object on read and unwraps
 * it on write, so no fields are added around the payload.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object EnvironmentInfoUnknownSerializer : KSerializer<EnvironmentInfo.Unknown> {

    private val delegateSerializer: KSerializer<JsonObject> = JsonObject.serializer()

    /**
     * Keeps the JsonObject descriptor's structure but renames it to "unknown".
     */
    override val descriptor: SerialDescriptor = SerialDescriptor(
        serialName = "unknown",
        original = delegateSerializer.descriptor,
    )

    override fun serialize(encoder: Encoder, value: EnvironmentInfo.Unknown) {
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): EnvironmentInfo.Unknown {
        val data = decoder.decodeSerializableValue(delegateSerializer)
        return EnvironmentInfo.Unknown(data)
    }
}
