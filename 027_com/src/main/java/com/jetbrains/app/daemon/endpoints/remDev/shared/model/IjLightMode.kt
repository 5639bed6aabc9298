/*
 * Models a three-way launch decision (force launch, force skip, undecided) as an enum exchanged as
 * a bare string. Its serializer turns unrecognised text into a fallback entry instead of rejecting
 * it.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(IjLightMode.Serializer::class)
enum class IjLightMode(val value: String) {
    @SerialName("ForceLaunch") ForceLaunch("ForceLaunch"),
    @SerialName("ForceSkip") ForceSkip("ForceSkip"),
    @SerialName("Undecided") Undecided("Undecided"),
    @SerialName("unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");

    internal object Serializer : KSerializer<IjLightMode> {
        private val baseSerializer = String.serializer()

        /**
         * Reusing the String descriptor makes formats and schemas treat this enum as an ordinary
         * string field rather than as an enum.
         */
        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): IjLightMode {
            val decoded = decoder.decodeSerializableValue(baseSerializer)
            // The comparison is case-sensitive, so "forcelaunch" matches nothing and becomes
            // unknown_default_open_api.
            return IjLightMode.entries.find { it.value == decoded } ?: IjLightMode.unknown_default_open_api
        }

        override fun serialize(encoder: Encoder, value: IjLightMode) {
            return encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}

/**
 *
 * Values: ForceLaunch,ForceSkip,Undecided,unknown_default_open_api
 */
