/*
 * Reads and writes a JSON value that is either a bare boolean or a value of another type. The
 * sealed interface has two cases, Bool and Value. Its Serializer is built with the other type's
 * serializer and writes each case in its own form. On reading, it parses the JSON element first
 * and then picks the case from what it finds.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/** A protocol value that is either a plain boolean or a [T]. */
@Serializable(OrBoolean.Serializer::class)
public sealed interface OrBoolean<out T> {
    public data class Bool(val value: Boolean) : OrBoolean<Nothing>
    public data class Value<out T>(val value: T) : OrBoolean<T>

    public class Serializer<T>(private val valueSerializer: KSerializer<T>) : KSerializer<OrBoolean<T>> {
        override val descriptor: SerialDescriptor = valueSerializer.descriptor

        override fun serialize(encoder: Encoder, value: OrBoolean<T>) {
            when (value) {
                is Bool -> encoder.encodeBoolean(value.value)
                is Value -> encoder.encodeSerializableValue(valueSerializer, value.value)
            }
        }

        override fun deserialize(decoder: Decoder): OrBoolean<T> {
            require(decoder is JsonDecoder) { "OrBoolean can only be deserialized from JSON" }
            val element = decoder.decodeJsonElement()
            // Only an unquoted true or false becomes Bool; the string "true", a number, null or an
            // object goes to Value.
            val bool = (element as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull
            return if (bool != null) Bool(bool) else Value(decoder.json.decodeFromJsonElement(valueSerializer, element))
        }
    }
}
