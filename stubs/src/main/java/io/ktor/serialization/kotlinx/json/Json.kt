// Stand-in for the ktor HTTP client library: kotlinx-serialization JSON in the content negotiation
package io.ktor.serialization.kotlinx.json

import io.ktor.http.ContentType
import io.ktor.serialization.Configuration
import io.ktor.serialization.ContentConverter
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

val DefaultJson: Json = Json {
    encodeDefaults = true
    isLenient = true
    allowSpecialFloatingPointValues = true
    allowStructuredMapKeys = true
    prettyPrint = false
    useArrayPolymorphism = false
}

class KotlinxSerializationConverter(private val format: Json) : ContentConverter {
    /**
     * Returns the encoded text itself, whereas ktor's converter suspends and answers with outgoing
     * content built for the request's content type and charset.
     */
    override fun serialize(value: Any?, typeInfo: TypeInfo): String = format.encodeToString(serializerOf(typeInfo), value)

    override fun deserialize(text: String, typeInfo: TypeInfo): Any? = format.decodeFromString(serializerOf(typeInfo), text)

    /** By the Kotlin type where the caller gave one, else by the class. */
    @Suppress("UNCHECKED_CAST")
    private fun serializerOf(typeInfo: TypeInfo): KSerializer<Any?> =
        (typeInfo.kotlinType?.let { format.serializersModule.serializer(it) } ?: format.serializersModule.serializer(typeInfo.type.java)) as KSerializer<Any?>
}

fun Configuration.json(json: Json = DefaultJson, contentType: ContentType = ContentType.Application.Json) {
    register(contentType, KotlinxSerializationConverter(json))
}
