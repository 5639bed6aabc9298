// Stand-in for the ktor HTTP client library: content converters of the content negotiation
package io.ktor.serialization

import io.ktor.http.ContentType
import io.ktor.util.reflect.TypeInfo

/** Converts a body object to the text sent and received text back to an object of the given type. */
interface ContentConverter {
    fun serialize(value: Any?, typeInfo: TypeInfo): String

    fun deserialize(text: String, typeInfo: TypeInfo): Any?
}

interface Configuration {
    fun <T : ContentConverter> register(contentType: ContentType, converter: T, configuration: T.() -> Unit = {})
}
