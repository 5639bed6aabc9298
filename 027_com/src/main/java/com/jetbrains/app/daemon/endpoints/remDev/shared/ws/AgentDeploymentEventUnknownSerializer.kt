/*
 * Maps Unknown to and from a bare JSON object. Both directions delegate to JsonObject's
 * serializer, so the payload is neither wrapped nor changed.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object AgentDeploymentEventUnknownSerializer : KSerializer<AgentDeploymentEvent.Unknown> {
    private val delegateSerializer = JsonObject.serializer()

    /**
     * The descriptor is named "unknown" but reuses JsonObject's structure.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("unknown", delegateSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: AgentDeploymentEvent.Unknown) {
        encoder.encodeSerializableValue(delegateSerializer, value.data)
    }

    override fun deserialize(decoder: Decoder): AgentDeploymentEvent.Unknown {
        return AgentDeploymentEvent.Unknown(decoder.decodeSerializableValue(delegateSerializer))
    }
}
