// Stand-in for the ktor HTTP client library: the plugins its callers install (default request, timeouts, retries)
package io.ktor.client.plugins

import io.ktor.client.HttpClientConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import kotlin.math.pow

interface HttpClientPlugin<out TConfig : Any, TPlugin : Any> {
    fun prepare(block: TConfig.() -> Unit = {}): TPlugin
}

/** A plugin that changes each request before it is sent. */
interface HttpRequestHook {
    suspend fun onRequest(request: HttpRequestBuilder)
}

class DefaultRequest internal constructor(val url: URLBuilder) {
    class DefaultRequestBuilder {
        val url: URLBuilder = URLBuilder()

        fun url(urlString: String) {
            url.takeFrom(urlString)
        }
    }

    companion object Plugin : HttpClientPlugin<DefaultRequestBuilder, DefaultRequest> {
        override fun prepare(block: DefaultRequestBuilder.() -> Unit): DefaultRequest =
            DefaultRequest(DefaultRequestBuilder().apply(block).url)
    }
}

fun HttpClientConfig<*>.defaultRequest(block: DefaultRequest.DefaultRequestBuilder.() -> Unit) {
    install(DefaultRequest, block)
}

class HttpTimeoutConfig {
    var connectTimeoutMillis: Long? = null
    var requestTimeoutMillis: Long? = null
    /**
     * Never read by the client, so no socket timeout applies, unlike ktor.
     */
    var socketTimeoutMillis: Long? = null
}

class HttpTimeout internal constructor(val config: HttpTimeoutConfig) {
    val connectTimeoutMillis: Long? get() = config.connectTimeoutMillis
    val requestTimeoutMillis: Long? get() = config.requestTimeoutMillis

    companion object Plugin : HttpClientPlugin<HttpTimeoutConfig, HttpTimeout> {
        override fun prepare(block: HttpTimeoutConfig.() -> Unit): HttpTimeout = HttpTimeout(HttpTimeoutConfig().apply(block))
    }
}

/**
 * Installed without settings, this config never retries and waits 0 ms, whereas ktor by default
 * retries exceptions and server errors up to three times with exponential delay.
 */
class HttpRequestRetryConfig {
    internal var maxRetriesOnException = 0
    internal var retryOnException: (HttpRequestBuilder, Throwable) -> Boolean = { _, _ -> false }
    internal var maxRetriesOnResponse = 0
    internal var retryOnResponse: (HttpRequestBuilder, HttpResponse) -> Boolean = { _, _ -> false }
    internal var delayMillis: (Int) -> Long = { 0 }

    fun retryOnExceptionIf(maxRetries: Int = -1, block: (HttpRequestBuilder, Throwable) -> Boolean) {
        if (maxRetries != -1) maxRetriesOnException = maxRetries
        retryOnException = block
    }

    fun retryIf(maxRetries: Int = -1, block: (HttpRequestBuilder, HttpResponse) -> Boolean) {
        if (maxRetries != -1) maxRetriesOnResponse = maxRetries
        retryOnResponse = block
    }

    /** Waits base^retry seconds, at most [maxDelayMs]. */
    fun exponentialDelay(base: Double = 2.0, maxDelayMs: Long = 60_000) {
        // No random jitter is added and Retry-After is not consulted, unlike ktor; retry 3 waits
        // 2^3 × 1000 = 8000 ms, retry 6 would be 64000 and is capped to 60000.
        delayMillis = { retry -> minOf((base.pow(retry) * 1000).toLong(), maxDelayMs) }
    }
}

class HttpRequestRetry internal constructor(private val config: HttpRequestRetryConfig) {
    internal fun shouldRetryOnException(retries: Int, request: HttpRequestBuilder, cause: Throwable): Boolean =
        retries < config.maxRetriesOnException && config.retryOnException(request, cause)

    internal fun shouldRetry(retries: Int, request: HttpRequestBuilder, response: HttpResponse): Boolean =
        retries < config.maxRetriesOnResponse && config.retryOnResponse(request, response)

    internal fun delayMillis(retry: Int): Long = config.delayMillis(retry)

    companion object Plugin : HttpClientPlugin<HttpRequestRetryConfig, HttpRequestRetry> {
        override fun prepare(block: HttpRequestRetryConfig.() -> Unit): HttpRequestRetry =
            HttpRequestRetry(HttpRequestRetryConfig().apply(block))
    }
}

