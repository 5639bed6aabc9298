package cloud.ellaza.sdk.http.runtime.client.infrastructure

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/**
 * A generated API client: it holds an HTTP client and releases it on close.
 */
interface ApiClientMarker : AutoCloseable

/**
 * What a client is built from: the server, the credentials by scheme name, and optionally the
 * engine and more configuration of the HTTP client (see createHttpClient).
 */
interface ApiClientBuilder {
    val serverUrl: String
    var credentials: Map<String, Authentication>?
    var httpClientEngine: HttpClientEngine?
    var httpClientConfig: (HttpClientConfig<*>.() -> Unit)?
}

/**
 * The companion of a generated client: its gateway prefix and audience, and a build from a server
 * URL.
 */
interface ApiClientConfig<T : ApiClientMarker> {
    val gatewayPrefix: String
    val audience: String

    fun build(serverUrl: String, appendGatewayPrefix: Boolean = false, block: ApiClientBuilder.() -> Unit = {}): T
}
