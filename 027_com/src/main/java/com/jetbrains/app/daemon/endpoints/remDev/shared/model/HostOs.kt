/*
 * Models a host operating system as an enum sent on the wire as a plain string. Its own serializer
 * maps each incoming string to the entry whose value matches and sends any unmatched string to
 * unknown_default_open_api instead of failing.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(HostOs.Serializer::class)
enum class HostOs(val value: String) {
    @SerialName("Linux") Linux("Linux"),
    @SerialName("Mac") Mac("Mac"),
    @SerialName("Windows") Windows("Windows"),
    @SerialName("unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");

    internal object Serializer : KSerializer<HostOs> {
        private val baseSerializer = String.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): HostOs {
            val decoded = decoder.decodeSerializableValue(baseSerializer)
            // The match is on value, not on the entry name. For example, "FreeBSD" or "linux"
            // matches nothing and decodes as unknown_default_open_api.
            return HostOs.entries.find { it.value == decoded } ?: HostOs.unknown_default_open_api
        }

        override fun serialize(encoder: Encoder, value: HostOs) {
            return encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}

/**
 *
 * Values: Linux,Mac,Windows,unknown_default_open_api
 */
