/*
 * DuplexSerializers with String on both wire sides. Incoming text is decoded with one KSerializer
 * and outgoing values are encoded with another through the supplied Json.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class JsonSerializers<In : Any, out Out : Any>(
    private val json: Json,
    private val inSerializer: KSerializer<In>,
    private val outSerializer: KSerializer<Out>,
) : DuplexSerializers<String, String, In, Out> {
    override fun deserialize(wire: String): In {
        return json.decodeFromString(inSerializer, wire)
    }

    override fun serialize(value: @UnsafeVariance Out): String = json.encodeToString(outSerializer, value)
}
