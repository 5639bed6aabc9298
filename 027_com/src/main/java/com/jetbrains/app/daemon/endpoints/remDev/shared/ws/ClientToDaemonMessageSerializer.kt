/*
 * Maps client-to-daemon messages to and from a string tag: decoding hands the tag from the shared
 * deserialize helper to a lambda that picks the AuthResponse or LaunchBackend serializer, and
 * encoding passes each subtype with its matching tag to the shared serialize helper.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ClientToDaemonMessageSerializer : KSerializer<ClientToDaemonMessage> {

    override fun deserialize(decoder: Decoder): ClientToDaemonMessage {
        // Any tag other than the two known ones decodes as Unknown rather than failing.
        return decoder.deserialize { discriminator ->
            when (discriminator) {
                "authResponse" -> ClientToDaemonMessage.AuthResponse.serializer()
                "launchBackend" -> ClientToDaemonMessage.LaunchBackend.serializer()
                else -> ClientToDaemonMessageUnknownSerializer
            }
        }
    }

    override fun serialize(encoder: Encoder, value: ClientToDaemonMessage) {
        when (value) {
            is ClientToDaemonMessage.AuthResponse -> encoder.serialize(ClientToDaemonMessage.AuthResponse.serializer(), value, "authResponse")
            is ClientToDaemonMessage.LaunchBackend -> encoder.serialize(ClientToDaemonMessage.LaunchBackend.serializer(), value, "launchBackend")
            is ClientToDaemonMessage.Unknown -> error("Cannot serialize Unknown")
        }
    }

    /**
     * Uses the unknown-message serializer's descriptor as the descriptor for every message type.
     */
    override val descriptor: SerialDescriptor = ClientToDaemonMessageUnknownSerializer.descriptor
}
