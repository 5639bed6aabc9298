/*
 * Maps a fallback mode to and from its plain string wire form. The custom serializer writes each
 * constant as its value string. On decode, any string that matches no constant's value becomes
 * unknown_default_open_api instead of failing.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = EnvironmentConfigFallbackMode.Serializer::class)
enum class EnvironmentConfigFallbackMode(val value: String) {
    @SerialName("DEFAULT")
    DEFAULT("DEFAULT"),

    @SerialName("PERSONAL_REPOSITORY_FALLBACK")
    PERSONAL_REPOSITORY_FALLBACK("PERSONAL_REPOSITORY_FALLBACK"),

    @SerialName("unknown_default_open_api")
    unknown_default_open_api("unknown_default_open_api");

    object Serializer : KSerializer<EnvironmentConfigFallbackMode> {
        private val baseSerializer = String.serializer()

        /**
         * Reuses the string descriptor, so formats see this enum as a plain string rather than as
         * an enum.
         */
        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): EnvironmentConfigFallbackMode {
            val value = decoder.decodeSerializableValue(baseSerializer)
            // Matches on value, not on name or SerialName; for example, "OTHER" yields
            // unknown_default_open_api.
            return EnvironmentConfigFallbackMode.entries.firstOrNull { it.value == value }
                ?: unknown_default_open_api
        }

        override fun serialize(
            encoder: Encoder,
            value: EnvironmentConfigFallbackMode
        ) {
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
