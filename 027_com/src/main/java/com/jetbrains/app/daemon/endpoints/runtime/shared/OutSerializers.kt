/*
 * Encode-only serializers: outgoing values become JSON text through the given KSerializer. The
 * incoming type is Nothing, so deserialize always throws.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class OutSerializers<O>(
    @PublishedApi
    internal val json: Json,
    @PublishedApi
    internal val outgoingSerializer: KSerializer<O>,
) : Serializers<Nothing, O> {
    /**
     * Uses the deprecated shared json, which is clientJson.
     */
    @Deprecated("Pass `clientJson` or `serverJson`")
    constructor(outgoingSerializer: KSerializer<O>) : this(com.jetbrains.app.daemon.endpoints.runtime.shared.json, outgoingSerializer)

    /**
     * Any incoming text fails with IllegalStateException that quotes the text.
     */
    override fun deserialize(text: String): Nothing =
        error("Unexpected deserialization: '$text'")

    override fun serialize(value: O): String = json.encodeToString(outgoingSerializer, value)
}
