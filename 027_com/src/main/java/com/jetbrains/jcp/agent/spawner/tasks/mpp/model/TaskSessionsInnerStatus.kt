/*
 * Converts session status strings to enum constants and back through a custom serializer that
 * treats the enum as a bare string. Decoding compares the string with each constant's value, and
 * encoding writes value. The @SerialName annotations are therefore not consulted by this
 * serializer, though here each value equals its SerialName.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = TaskSessionsInnerStatus.Serializer::class)
enum class TaskSessionsInnerStatus(val value: String) {
    @SerialName("DRAFT") DRAFT("DRAFT"),
    @SerialName("LAUNCHING") LAUNCHING("LAUNCHING"),
    @SerialName("CLONING_REPOSITORY") CLONING_REPOSITORY("CLONING_REPOSITORY"),
    @SerialName("STARTING_CONTAINER") STARTING_CONTAINER("STARTING_CONTAINER"),
    @SerialName("ABORTED") ABORTED("ABORTED"),
    @SerialName("RUNNING") RUNNING("RUNNING"),
    @SerialName("FINISHED") FINISHED("FINISHED"),
    @SerialName("USER_INPUT_REQUIRED") USER_INPUT_REQUIRED("USER_INPUT_REQUIRED"),
    @SerialName("ERROR") ERROR("ERROR"),
    @SerialName("CANCELLED") CANCELLED("CANCELLED"),
    @SerialName("SUSPENDED") SUSPENDED("SUSPENDED"),
    @SerialName("ARCHIVED") ARCHIVED("ARCHIVED"),
    @SerialName("unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");
    // Unrecognised values decode to unknown_default_open_api instead of failing
    object Serializer : KSerializer<TaskSessionsInnerStatus> {
        private val baseSerializer = String.serializer()
        /**
         * Reusing the String descriptor makes the format see a plain string field rather than an
         * enum.
         */
        override val descriptor: SerialDescriptor = baseSerializer.descriptor
        override fun deserialize(decoder: Decoder): TaskSessionsInnerStatus {
            val decoded = decoder.decodeSerializableValue(baseSerializer)
            // Linear scan over entries with exact, case-sensitive comparison: "running" matches no
            // constant and yields unknown_default_open_api.
            return TaskSessionsInnerStatus.entries.firstOrNull { it.value == decoded } ?: TaskSessionsInnerStatus.unknown_default_open_api
        }
        override fun serialize(encoder: Encoder, value: TaskSessionsInnerStatus) {
            // Writes value rather than name, so encoding unknown_default_open_api emits that
            // literal string.
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
