/*
 * Lists the agent states and encodes each one as its plain string value through a custom
 * serializer, so the wire form is a bare string. Decoding compares the incoming string with each
 * entry's value and maps any unmatched string to unknown_default_open_api instead of failing.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = AgentStatus.Serializer::class)
enum class AgentStatus(val value: String) {
    @SerialName(value = "DRAFT") DRAFT("DRAFT"),
    @SerialName(value = "LAUNCHING") LAUNCHING("LAUNCHING"),
    @SerialName(value = "CLONING_REPOSITORY") CLONING_REPOSITORY("CLONING_REPOSITORY"),
    @SerialName(value = "STARTING_CONTAINER") STARTING_CONTAINER("STARTING_CONTAINER"),
    @SerialName(value = "ABORTED") ABORTED("ABORTED"),
    @SerialName(value = "RUNNING") RUNNING("RUNNING"),
    @SerialName(value = "FINISHED") FINISHED("FINISHED"),
    @SerialName(value = "USER_INPUT_REQUIRED") USER_INPUT_REQUIRED("USER_INPUT_REQUIRED"),
    @SerialName(value = "ERROR") ERROR("ERROR"),
    @SerialName(value = "CANCELLED") CANCELLED("CANCELLED"),
    @SerialName(value = "SUSPENDED") SUSPENDED("SUSPENDED"),
    @SerialName(value = "ARCHIVED") ARCHIVED("ARCHIVED"),
    @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");

    object Serializer : KSerializer<AgentStatus> {
        private val baseSerializer = String.serializer()

        /**
         * Reuses the String serializer's descriptor, so formats treat this value as a primitive
         * string rather than an enum.
         */
        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        // Unknown values fall back to unknown_default_open_api
        override fun deserialize(decoder: Decoder): AgentStatus {
            val value = decoder.decodeSerializableValue(baseSerializer)
            // Matching is exact and case-sensitive: "running" matches nothing and decodes as
            // unknown_default_open_api, while "RUNNING" gives RUNNING.
            val result = AgentStatus.entries.find { it.value == value }
            return result ?: AgentStatus.unknown_default_open_api
        }

        override fun serialize(encoder: Encoder, value: AgentStatus) {
            // Writes value.value, so unknown_default_open_api itself is written as that literal
            // string.
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
