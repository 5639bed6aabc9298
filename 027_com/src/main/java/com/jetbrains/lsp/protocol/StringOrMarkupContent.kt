/*
 * Models a protocol value that is either a plain string or markup content, picking the variant for
 * decoding by looking at the shape of the incoming JSON.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

@Serializable(StringOrMarkupContent.Serializer::class)
sealed interface StringOrMarkupContent {
    @Serializable
    @JvmInline
    value class String(val value: kotlin.String) : StringOrMarkupContent

    @Serializable
    @JvmInline
    value class Markup(val value: MarkupContent) : StringOrMarkupContent

    class Serializer : JsonContentPolymorphicSerializer<StringOrMarkupContent>(StringOrMarkupContent::class) {
        /**
         * Any JSON primitive, including numbers, booleans and null, goes to the String variant,
         * while objects and arrays go to Markup.
         */
        override fun selectDeserializer(element: JsonElement) = when {
            element is JsonPrimitive -> String.serializer()
            else -> Markup.serializer()
        }
    }
}
