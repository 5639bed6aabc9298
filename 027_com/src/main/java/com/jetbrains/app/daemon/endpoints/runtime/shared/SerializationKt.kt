@file:JvmName("SerializationKt")

package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Encodes the value as a JSON object with an added "type" discriminator field.
fun <T : Any> Encoder.serialize(serializer: SerializationStrategy<T>, value: T, type: String) {
    require(this is JsonEncoder) {
        "$this is not a JSON encoder"
    }

    val jsonObject = run jsonObject@{
        // Uses the encoder's own Json, so its settings also apply to the inner encoding.
        val encoded = json.encodeToJsonElement(serializer, value)
        if (encoded is JsonObject) {
            return@jsonObject encoded
        }

        error("${value::class} must be serialized to a JSON object")
    }

    // A "type" key produced by the serializer is overwritten by type.
    val jsonWithType = jsonObject
        .toMutableMap()
        .also { it["type"] = JsonPrimitive(type) }
        .let { JsonObject(it) }

    encodeJsonElement(jsonWithType)
}

// Picks the deserializer by the "type" discriminator field of the decoded JSON object.
fun <T : Any> Decoder.deserialize(
    serializerFor: (type: String?) -> DeserializationStrategy<out T>,
): T {
    require(this is JsonDecoder) {
        "$this is not a JSON decoder"
    }

    val jsonObject = run jsonObject@{
        val decoded = decodeJsonElement()
        if (decoded is JsonObject) {
            return@jsonObject decoded
        }

        error("$decoded can be deserialized only from a JSON object")
    }

    // A missing or JSON-null "type" gives null, and the callback decides what that means. A
    // non-primitive "type" throws.
    val type = jsonObject["type"]?.jsonPrimitive?.contentOrNull
    val deserializer = serializerFor(type)
    // The whole object, "type" included, goes to the chosen deserializer, so with serverJson that
    // deserializer must declare the key.
    return json.decodeFromJsonElement(deserializer, jsonObject)
}
