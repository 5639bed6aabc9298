package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The subject's type.
 */
@Serializable(with = TaskSharedSubjectType.Serializer::class)
enum class TaskSharedSubjectType(val value: String) {
    /**
     * Represents a regular user.
     */
    @SerialName("USER")
    USER("USER"),

    /**
     * Service account.
     */
    @SerialName("SERVICE_ACCOUNT")
    SERVICE_ACCOUNT("SERVICE_ACCOUNT"),

    /**
     * Represents a user group.
     */
    @SerialName("GROUP")
    GROUP("GROUP"),

    /**
     * Fallback used when a received value matches no other member.
     * Do not use this value for requests to the server.
     */
    @SerialName("unknown_default_open_api")
    unknown_default_open_api("unknown_default_open_api"),
    ;

    object Serializer : KSerializer<TaskSharedSubjectType> {
        private val baseSerializer = String.serializer()

        /**
         * Reuses the String descriptor, so formats see this enum as a plain string rather than a
         * closed set of enum names.
         */
        override val descriptor = baseSerializer.descriptor
        override fun deserialize(decoder: Decoder): TaskSharedSubjectType {
            val value = decoder.decodeSerializableValue(baseSerializer)
            // Matching is exact and case-sensitive on value, so "user" or any unlisted type
            // decodes to unknown_default_open_api instead of failing.
            return entries.firstOrNull { it.value == value } ?: unknown_default_open_api
        }

        override fun serialize(encoder: Encoder, value: TaskSharedSubjectType) {
            // Writes only the value string; the fallback member would go out as its own literal
            // name.
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
    companion object {
    }
}
