/*
 * Reads and writes DaemonChannelStateModel.Unknown as a raw JSON object, keeping its data payload
 * unchanged in both directions. The descriptor reuses JsonObject's structure under the serial name
 * "unknown". Only input that decodes as a JSON object can become an Unknown value.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object DaemonChannelStateModelUnknownSerializer : KSerializer<DaemonChannelStateModel.Unknown> {
    private val delegateSerializer = JsonObject.serializer()

    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: DaemonChannelStateModel.Unknown) {
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): DaemonChannelStateModel.Unknown {
        // JsonObject's serializer works only with a JSON decoder. Any object is accepted whatever
        // its keys, and the whole object is kept as data.
        val data = decoder.decodeSerializableValue(delegateSerializer)
        return DaemonChannelStateModel.Unknown(data)
    }
}
