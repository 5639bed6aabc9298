package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.http.takeFrom
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import cloud.ellaza.sdk.json.defaultKotlinxJson

typealias RequestPathTemplateKey = AttributeKey<String>

/** The operation's path template (API path prefix and path with its {placeholders}), attached to its request. */
val requestPathTemplateKey: RequestPathTemplateKey = AttributeKey("RequestPathTemplate")

/**
 * Splits the server URL and the gateway prefix into the base URL of the requests and the API path
 * prefix: for `https://h/api` and `/x`, `https://h/api/x` and `/api/x`.
 */
fun prepareUrl(serverUrl: String, gatewayPrefix: String): Pair<String, String> {
    val baseUrl = serverUrl.trimEnd('/') + gatewayPrefix
    val apiPathPrefix = URLBuilder().takeFrom(baseUrl).buildString().let { java.net.URI(it).rawPath.orEmpty() }
    return baseUrl to apiPathPrefix
}

/**
 * The request URL: [baseUrl], then [path] as given (its parameters already encoded), then the query,
 * whose values are lists of texts or single values (a null value adds no parameter).
 */
fun URLBuilder.buildRequestUrlUnsafe(baseUrl: String, path: String, query: Map<String, Any?>) {
    takeFrom(baseUrl.trimEnd('/') + path)
    query.forEach { (name, value) ->
        when (value) {
            null -> {}
            is Iterable<*> -> value.forEach { parameters.append(name, it.toString()) }
            else -> parameters.append(name, value.toString())
        }
    }
}

/** A parameter's text: its JSON form, without the quotes of a string. */
fun <T> encodeHttpParam(value: T, serializer: SerializationStrategy<T>, json: Json): String {
    val element = json.encodeToJsonElement(serializer, value)
    return if (element is JsonPrimitive) element.content else element.toString()
}

/** A path parameter's text, percent-encoded as one path segment. */
fun encodePathParam(value: String): String = value.encodeURLPathPart()

/**
 * Puts the headers on the request and, unless there is none, the JSON body of the declared type.
 */
fun HttpRequestBuilder.setHeadersAndRequestBody(
    localVariableMethod: HttpMethod,
    localVariableHeaders: Map<String, Any?>,
    localVariableBody: Any?,
    typeInfo: TypeInfo? = null,
) {
    method = localVariableMethod
    localVariableHeaders.forEach { (name, value) ->
        when (value) {
            null -> {}
            is Iterable<*> -> value.forEach { headers.append(name, it.toString()) }
            else -> headers.append(name, value.toString())
        }
    }
    if (localVariableBody == null || localVariableBody is EmptyContent) return
    contentType(ContentType.Application.Json)
    setBody(localVariableBody, typeInfo ?: TypeInfo(localVariableBody::class))
}

/** A parameter's text by its declared type, in the given format (by default the SDK's JSON). */
inline fun <reified T> encodeHttpParam(value: T, json: Json = defaultKotlinxJson): String =
    encodeHttpParam(value, json.serializersModule.serializer<T>(), json)
