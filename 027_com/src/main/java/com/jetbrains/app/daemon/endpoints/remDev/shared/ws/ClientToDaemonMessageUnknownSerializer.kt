/*
 * Keeps the raw JSON object of a message whose tag is not recognized, so decoding can carry it as
 * Unknown instead of failing.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object ClientToDaemonMessageUnknownSerializer : KSerializer<ClientToDaemonMessage.Unknown> {

    /**
     * The JsonObject serializer works only with a JSON encoder or decoder.
     */
    private val delegateSerializer = JsonObject.serializer()

    override fun serialize(encoder: Encoder, value: ClientToDaemonMessage.Unknown) {
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): ClientToDaemonMessage.Unknown {
        val data = decoder.decodeSerializableValue(delegateSerializer)
        return ClientToDaemonMessage.Unknown(data)
    }

    /**
     * The serial name is "unknown", but the structure is that of a JSON object.
     */
    override val descriptor: SerialDescriptor =
        SerialDescriptor("unknown", delegateSerializer.descriptor)
}
