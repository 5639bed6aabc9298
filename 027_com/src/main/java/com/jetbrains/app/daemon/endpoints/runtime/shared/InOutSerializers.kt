/*
 * Text serializers for both directions. Incoming JSON strings are decoded with one KSerializer and
 * outgoing values are encoded with another, both through the same Json instance.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class InOutSerializers<I, O>(
    @PublishedApi
    internal val json: Json,
    private val incomingSerializer: KSerializer<I>,
    @PublishedApi
    internal val outgoingSerializer: KSerializer<O>,
) : Serializers<I, O> {
    /**
     * Falls back to the deprecated shared json, which is clientJson, so unknown keys are ignored
     * when decoding.
     */
    @Deprecated("Pass `clientJson` or `serverJson`")
    constructor(
        incomingSerializer: KSerializer<I>,
        outgoingSerializer: KSerializer<O>,
    ) : this(com.jetbrains.app.daemon.endpoints.runtime.shared.json, incomingSerializer, outgoingSerializer)

    override fun deserialize(text: String): I = json.decodeFromString(incomingSerializer, text)

    override fun serialize(value: O): String = json.encodeToString(outgoingSerializer, value)
}
