/*
 * Converts AgentDeploymentEvent values to and from serialized events keyed by a type string.
 * Decoding hands strategyFor to the shared deserialize helper, and the chosen strategy decides
 * which case is built. Encoding checks the concrete case and passes its serializer to the shared
 * serialize helper, with a type string equal to that case's SerialName. The two mappings must list
 * the same six strings, or one direction will stop matching the other.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object AgentDeploymentEventSerializer : KSerializer<AgentDeploymentEvent> {

    /**
     * The descriptor is borrowed from Unknown, so it is named "unknown" and has a JsonObject's
     * shape.
     */
    override val descriptor: SerialDescriptor = AgentDeploymentEvent.Unknown.serializer().descriptor

    override fun deserialize(decoder: Decoder): AgentDeploymentEvent {
        return decoder.deserialize(::strategyFor)
    }

    override fun serialize(encoder: Encoder, value: AgentDeploymentEvent) {
        // Only the six named states can be encoded. An Unknown value makes error() throw
        // IllegalStateException, so an event decoded as Unknown cannot be sent back out.
        when (value) {
            is AgentDeploymentEvent.Idle -> encoder.serialize(AgentDeploymentEvent.Idle.serializer(), value, type = "idle")
            is AgentDeploymentEvent.Connecting -> encoder.serialize(AgentDeploymentEvent.Connecting.serializer(), value, type = "connecting")
            is AgentDeploymentEvent.Deploying -> encoder.serialize(AgentDeploymentEvent.Deploying.serializer(), value, type = "deploying")
            is AgentDeploymentEvent.Checking -> encoder.serialize(AgentDeploymentEvent.Checking.serializer(), value, type = "checking")
            is AgentDeploymentEvent.Connected -> encoder.serialize(AgentDeploymentEvent.Connected.serializer(), value, type = "connected")
            is AgentDeploymentEvent.Failed -> encoder.serialize(AgentDeploymentEvent.Failed.serializer(), value, type = "failed")
            is AgentDeploymentEvent.Unknown -> error("Cannot serialize Unknown")
        }
    }

    // Unrecognized or missing discriminators fall back to Unknown
    private fun strategyFor(discriminator: String?): DeserializationStrategy<AgentDeploymentEvent> {
        // For example, "failed" selects Failed's serializer, while an unrecognized string such as
        // "paused" or a null discriminator falls to else and yields Unknown.
        return when (discriminator) {
            "idle" -> AgentDeploymentEvent.Idle.serializer()
            "connecting" -> AgentDeploymentEvent.Connecting.serializer()
            "deploying" -> AgentDeploymentEvent.Deploying.serializer()
            "checking" -> AgentDeploymentEvent.Checking.serializer()
            "connected" -> AgentDeploymentEvent.Connected.serializer()
            "failed" -> AgentDeploymentEvent.Failed.serializer()
            else -> AgentDeploymentEvent.Unknown.serializer()
        }
    }

}
