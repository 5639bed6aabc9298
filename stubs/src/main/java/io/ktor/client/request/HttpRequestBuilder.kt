// Stand-in for the ktor HTTP client library: building and sending requests
package io.ktor.client.request

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.util.Attributes
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

class HttpRequestBuilder : HttpMessageBuilder {
    var method: HttpMethod = HttpMethod.Get
    val url: URLBuilder = URLBuilder()
    override val headers: HeadersBuilder = HeadersBuilder()
    var body: Any = EmptyContent
    var bodyType: TypeInfo? = null
    val attributes: Attributes = Attributes()

    fun url(block: URLBuilder.(URLBuilder) -> Unit) {
        url.block(url)
    }

    fun setBody(body: Any?, bodyType: TypeInfo) {
        this.body = body ?: EmptyContent
        this.bodyType = bodyType
    }
}

inline fun <reified T> HttpRequestBuilder.setBody(body: T) {
    setBody(body, typeInfo<T>())
}

fun HttpRequestBuilder.url(urlString: String) {
    url.takeFrom(urlString)
}

fun HttpRequestBuilder.header(key: String, value: Any?) {
    if (value != null) headers.append(key, value.toString())
}

fun HttpRequestBuilder.parameter(key: String, value: Any?) {
    if (value != null) url.parameters.append(key, value.toString())
}

/**
 * The caller's builder is sent itself, so request hooks and an added Content-Type header stay on
 * it; ktor sends a copy.
 */
suspend fun HttpClient.request(builder: HttpRequestBuilder): HttpResponse = execute(builder)

suspend fun HttpClient.request(block: HttpRequestBuilder.() -> Unit): HttpResponse = request(HttpRequestBuilder().apply(block))

suspend fun HttpClient.request(urlString: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
    request { url(urlString); block() }

suspend fun HttpClient.post(block: HttpRequestBuilder.() -> Unit): HttpResponse =
    request { method = HttpMethod.Post; block() }

suspend fun HttpClient.post(urlString: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
    request { method = HttpMethod.Post; url(urlString); block() }

suspend fun HttpClient.get(urlString: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
    request { method = HttpMethod.Get; url(urlString); block() }
