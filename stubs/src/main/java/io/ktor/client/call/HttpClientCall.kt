// Stand-in for the ktor HTTP client library: a call and the conversion of its response body
package io.ktor.client.call

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlinx.io.Buffer
import kotlinx.io.Source

class HttpClientCall internal constructor(val client: HttpClient) {
    lateinit var response: HttpResponse
        internal set
}

/** The body as text or bytes, else converted by the content negotiation for the response's content type. */
suspend fun HttpClientCall.bodyNullable(info: TypeInfo): Any? {
    val response = response
    return when (info.type) {
        String::class -> response.bodyAsText()
        ByteArray::class -> response.bytes
        Unit::class -> Unit
        HttpResponse::class -> response
        Source::class -> Buffer().apply { write(response.bytes) }
        else -> {
            val text = response.bodyAsText()
            if (text.isEmpty() && info.kotlinType?.isMarkedNullable == true) return null
            val type = response.headers[HttpHeaders.ContentType]?.let { ContentType.parse(it) }
            // A response whose Content-Type matches no registration, or has none, is given to the
            // first registered converter, where ktor throws NoTransformationFoundException.
            val converter = client.pluginOrNull(ContentNegotiation)?.converterFor(type)
                ?: throw NoTransformationFoundException("No transformation found: ${response.status} -> $info")
            converter.deserialize(text, info)
        }
    }
}

suspend fun HttpClientCall.body(info: TypeInfo): Any = bodyNullable(info) ?: throw NullPointerException("Response body is null for $info")

class NoTransformationFoundException(message: String) : UnsupportedOperationException(message)

suspend inline fun <reified T> HttpClientCall.body(): T = bodyNullable(typeInfo<T>()) as T

suspend inline fun <reified T> HttpResponse.body(): T = call.bodyNullable(typeInfo<T>()) as T
