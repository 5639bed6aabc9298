// Stand-in for the ktor HTTP client library: the client, which sends its requests through the JDK's java.net.http
package io.ktor.client

import io.ktor.client.call.HttpClientCall
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.HttpRequestHook
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath
import java.io.Closeable
import java.net.URI
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await

class HttpClientConfig<T : HttpClientEngineConfig> {
    internal val plugins = LinkedHashMap<HttpClientPlugin<*, *>, MutableList<Any.() -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    fun <TBuilder : Any, TPlugin : Any> install(plugin: HttpClientPlugin<TBuilder, TPlugin>, configure: TBuilder.() -> Unit = {}) {
        plugins.getOrPut(plugin) { mutableListOf() }.add(configure as Any.() -> Unit)
    }
}

/**
 * With no engine given, requests go straight through java.net.http; ktor would instead look up an
 * engine on the classpath and fail if it finds none.
 */
fun HttpClient(block: HttpClientConfig<*>.() -> Unit = {}): HttpClient =
    HttpClient(null, HttpClientConfig<HttpClientEngineConfig>().apply(block))

fun HttpClient(engine: HttpClientEngine, block: HttpClientConfig<*>.() -> Unit): HttpClient =
    HttpClient(engine, HttpClientConfig<HttpClientEngineConfig>().apply(block))

class HttpClient internal constructor(
    val engine: HttpClientEngine?,
    config: HttpClientConfig<*>,
) : Closeable {
    @Suppress("UNCHECKED_CAST")
    private val installed: Map<HttpClientPlugin<*, *>, Any> = config.plugins.mapValues { (plugin, configures) ->
        (plugin as HttpClientPlugin<Any, Any>).prepare { configures.forEach { it(this) } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <B : Any, F : Any> pluginOrNull(plugin: HttpClientPlugin<B, F>): F? = installed[plugin] as F?

    private val timeout get() = pluginOrNull(HttpTimeout)

    internal val jdkClient: java.net.http.HttpClient by lazy {
        // This JDK client keeps its default of not following redirects, so a 3xx response comes
        // back as is, whereas a ktor client follows redirects by default.
        java.net.http.HttpClient.newBuilder()
            .version(java.net.http.HttpClient.Version.HTTP_1_1)
            .apply { timeout?.connectTimeoutMillis?.let { connectTimeout(Duration.ofMillis(it)) } }
            .build()
    }

    @Volatile
    var isClosed: Boolean = false
        private set

    /** The request's URL with the default request's scheme, host, port and base path filled in. */
    internal fun resolveUrl(url: URLBuilder): URI {
        val base = pluginOrNull(DefaultRequest)?.url
        if (base != null && url.host.isEmpty()) {
            url.protocol = base.protocol
            url.host = base.host
            url.port = base.port
            if (!url.encodedPath.startsWith("/")) url.encodedPath = base.encodedPath.substringBeforeLast('/') + "/" + url.encodedPath
        }
        return URI(url.buildString())
    }

    internal suspend fun execute(builder: HttpRequestBuilder): HttpResponse {
        check(!isClosed) { "Client already closed" }
        installed.values.filterIsInstance<HttpRequestHook>().forEach { it.onRequest(builder) }
        val retry = pluginOrNull(HttpRequestRetry)
        var retries = 0
        while (true) {
            val response = try {
                sendOnce(builder)
            } catch (e: Throwable) {
                if (retry != null && retry.shouldRetryOnException(retries, builder, e)) {
                    retries++
                    delay(retry.delayMillis(retries))
                    continue
                }
                throw e
            }
            if (retry != null && retry.shouldRetry(retries, builder, response)) {
                retries++
                delay(retry.delayMillis(retries))
                continue
            }
            return response
        }
    }

    private suspend fun sendOnce(builder: HttpRequestBuilder): HttpResponse {
        val request = java.net.http.HttpRequest.newBuilder(resolveUrl(builder.url))
        // When this request timeout expires, the JDK's java.net.http.HttpTimeoutException reaches
        // the caller, not the HttpRequestTimeoutException that ktor throws.
        timeout?.requestTimeoutMillis?.let { request.timeout(Duration.ofMillis(it)) }
        val body = builder.body
        val publisher = when {
            body is EmptyContent -> BodyPublishers.noBody()
            body is String -> BodyPublishers.ofString(body)
            body is ByteArray -> BodyPublishers.ofByteArray(body)
            else -> {
                val type = builder.headers[HttpHeaders.ContentType]?.let { ContentType.parse(it) } ?: ContentType.Application.Json
                val converter = pluginOrNull(ContentNegotiation)?.converterFor(type)
                    ?: error("No content converter for ${builder.bodyType} as $type")
                if (builder.headers[HttpHeaders.ContentType] == null) builder.headers[HttpHeaders.ContentType] = type.toString()
                BodyPublishers.ofString(converter.serialize(body, builder.bodyType!!))
            }
        }
        for ((name, values) in builder.headers.entries()) {
            values.forEach { request.header(name, it) }
        }
        request.method(builder.method.value, publisher)
        val response = jdkClient.sendAsync(request.build(), BodyHandlers.ofByteArray()).await()
        val call = HttpClientCall(this)
        return HttpResponse(
            call,
            HttpStatusCode.fromValue(response.statusCode()),
            Headers(response.headers().map()),
            response.body(),
        ).also { call.response = it }
    }

    override fun close() {
        isClosed = true
        // A caller-supplied engine is closed here too, while ktor leaves an engine it was handed
        // for its owner to close.
        engine?.close()
    }
}
