/*
 * Decode-only serializers: incoming JSON text is decoded with the given KSerializer. The outgoing
 * type is Nothing, so no value can ever be passed to serialize.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class InSerializers<I>(
    @PublishedApi
    internal val json: Json,
    private val incomingSerializer: KSerializer<I>,
) : Serializers<I, Nothing> {
    /**
     * Uses the deprecated shared json, which is the lenient clientJson.
     */
    @Deprecated("Pass `clientJson` or `serverJson`")
    constructor(incomingSerializer: KSerializer<I>) : this(com.jetbrains.app.daemon.endpoints.runtime.shared.json, incomingSerializer)

    override fun deserialize(text: String): I = json.decodeFromString(incomingSerializer, text)

    /**
     * Unreachable from typed code because Nothing has no values.
     */
    override fun serialize(value: Nothing): String =
        error("Unexpected serialization: '$value'")
}
