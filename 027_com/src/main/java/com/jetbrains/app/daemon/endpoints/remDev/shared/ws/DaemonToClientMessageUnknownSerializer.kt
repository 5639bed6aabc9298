/*
 * Carries an unrecognized daemon message as its raw JSON object, handing both encoding and
 * decoding to the JsonObject serializer, which works only with the Json format.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/**
 * Custom serializer for [DaemonToClientMessage.Unknown].
 */
object DaemonToClientMessageUnknownSerializer : KSerializer<DaemonToClientMessage.Unknown> {
    private val delegateSerializer = JsonObject.serializer()
    /**
     * Keeps the JSON object's structure but gives the descriptor its own serial name, "unknown".
     */
    override val descriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: DaemonToClientMessage.Unknown) {
        // Writes the stored object back unchanged.
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): DaemonToClientMessage.Unknown {
        // Input that is not a JSON object fails here.
        val data = decoder.decodeSerializableValue(delegateSerializer)
        return DaemonToClientMessage.Unknown(data)
    }
}
