package cloud.ellaza.sdk.http.runtime.client.infrastructure

import cloud.ellaza.sdk.http.runtime.client.auth.clientAuthPlugin
import cloud.ellaza.sdk.json.defaultKotlinxJson
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.sse.SSE
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds

/**
 * Cached list of HTTP methods that are safe to retry automatically
 * (idempotent per the HTTP spec; does not include POST/PATCH).
 */
private val idempotentHttpMethods = listOf(HttpMethod.Get, HttpMethod.Head, HttpMethod.Options)

/**
 * Creates an [HttpClient] configured with standard plugins:
 * - [ContentNegotiation] with kotlinx.serialization JSON (including Problem JSON support)
 * - Server-Sent Events via [SSE]
 * - Client-side authentication ([clientAuthPlugin])
 * - Automatic retries with exponential backoff for transient failures (up to 3 retries)
 * - Timeouts (connect: 5s, request/socket: 30s)
 *
 * Retry policy: up to 3 retries with exponential delay for network exceptions and
 * 5xx server errors, but only for idempotent methods (GET, HEAD, OPTIONS).
 * Non-idempotent methods (POST, PATCH) are NOT retried to avoid duplicate side-effects.
 *
 * Any additional configuration can be supplied via [ApiClientBuilder.httpClientConfig].
 */
fun ApiClientBuilder.createHttpClient(): HttpClient {
    val config: HttpClientConfig<*>.() -> Unit = {
        install(ContentNegotiation) {
            json(defaultKotlinxJson) // client requests and successful responses
            // Problem JSON error bodies need their own registration. Without it, only
            // application/json would be deserialized.
            json(defaultKotlinxJson, contentType = ContentType.Application.ProblemJson) // error responses
        }
        install(SSE)
        install(clientAuthPlugin) { authenticators = credentials.orEmpty() }
        install(HttpRequestRetry) {
            // Only GET, HEAD and OPTIONS are retried after an exception, so a POST that may
            // already have reached the server is never sent twice. Cancellation is excluded so
            // that a cancelled call stops.
            retryOnExceptionIf(maxRetries = 3) { request, cause ->
                idempotentHttpMethods.contains(request.method) &&
                        cause !is CancellationException
            }
            // Only 5xx statuses are retried, up to 3 times. A 4xx response goes straight to the
            // caller.
            retryIf(maxRetries = 3) { request, response ->
                idempotentHttpMethods.contains(request.method) &&
                        response.status.value in 500..599
            }
            // The wait grows exponentially between attempts, so a failing server is not hit back
            // to back.
            exponentialDelay()
        }
        install(HttpTimeout) {
            // Connecting gets 5 s. The whole request and socket inactivity get 30 s each.
            connectTimeoutMillis = 5.seconds.inWholeMilliseconds
            requestTimeoutMillis = 30.seconds.inWholeMilliseconds
            socketTimeoutMillis = 30.seconds.inWholeMilliseconds
        }
        httpClientConfig?.invoke(this)
    }
    // The supplied engine is used when set. Otherwise Ktor picks its default engine.
    return httpClientEngine?.let { HttpClient(it, config) } ?: HttpClient(config)
}
