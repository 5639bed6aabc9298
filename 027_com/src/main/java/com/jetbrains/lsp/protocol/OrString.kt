/*
 * Reads and writes a JSON value that is either a string or a value of another type. Its Serializer
 * takes the other type's serializer and writes Str as a bare string and Value through that
 * serializer. On reading, it picks the case from the parsed JSON element.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/** A protocol value that is either a plain string or a [T]. */
@Serializable(OrString.Serializer::class)
public sealed interface OrString<out T> {
    public data class Str(val value: String) : OrString<Nothing>
    public data class Value<out T>(val value: T) : OrString<T>

    public class Serializer<T>(private val valueSerializer: KSerializer<T>) : KSerializer<OrString<T>> {
        override val descriptor: SerialDescriptor = valueSerializer.descriptor

        override fun serialize(encoder: Encoder, value: OrString<T>) {
            when (value) {
                is Str -> encoder.encodeString(value.value)
                is Value -> encoder.encodeSerializableValue(valueSerializer, value.value)
            }
        }

        override fun deserialize(decoder: Decoder): OrString<T> {
            // Any format other than JSON fails here with IllegalArgumentException.
            require(decoder is JsonDecoder) { "OrString can only be deserialized from JSON" }
            val element = decoder.decodeJsonElement()
            // A quoted string such as "abc" gives Str("abc"); a number, boolean, null or object is
            // handed to the value serializer.
            return if (element is JsonPrimitive && element.isString) Str(element.content)
            else Value(decoder.json.decodeFromJsonElement(valueSerializer, element))
        }
    }
}
