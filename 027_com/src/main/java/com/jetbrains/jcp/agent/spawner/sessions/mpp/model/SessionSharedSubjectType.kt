/*
 * Lists the kinds of subject a session can be shared with, each carrying the exact string used on
 * the wire. A custom serializer reads and writes each entry as that plain string, matching on
 * value rather than on the SerialName annotations.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = SessionSharedSubjectType.Serializer::class)
public enum class SessionSharedSubjectType(public val `value`: String) {
    @SerialName("USER")
    USER("USER"),
    @SerialName("SERVICE_ACCOUNT")
    SERVICE_ACCOUNT("SERVICE_ACCOUNT"),
    @SerialName("GROUP")
    GROUP("GROUP"),
    @SerialName("unknown_default_open_api")
    unknown_default_open_api("unknown_default_open_api"),
    ;

    public object Serializer : KSerializer<SessionSharedSubjectType> {
        private val baseSerializer: KSerializer<String> = String.serializer()

        /**
         * Reusing the String descriptor makes formats treat this field as a primitive string
         * rather than an enum.
         */
        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        // Values not matching any entry fall back to unknown_default_open_api
        override fun deserialize(decoder: Decoder): SessionSharedSubjectType {
            val `value` = decoder.decodeSerializableValue(baseSerializer)
            // A linear scan over entries, compared case-sensitively: "GROUP" gives GROUP, but
            // "group" matches nothing.
            return SessionSharedSubjectType.entries.find {
                    it.`value` == `value`
                } ?: SessionSharedSubjectType.unknown_default_open_api
        }

        override fun serialize(encoder: Encoder, `value`: SessionSharedSubjectType) {
            // Writes value, which equals the entry name for every entry here, so a serialize then
            // deserialize round trip returns the same entry, including unknown_default_open_api.
            encoder.encodeSerializableValue(baseSerializer, `value`.value)
        }
    }
}
