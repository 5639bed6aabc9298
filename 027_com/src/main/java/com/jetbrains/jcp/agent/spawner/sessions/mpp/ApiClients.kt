package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/**
 * HTTP client facade for the JCP Agent Spawner (sessions) service.
 * Create instances via the [ApiClients] builder function or the companion object.
 */
class ApiClients private constructor(
    baseUrl: String,
    apiPathPrefix: String,
    private val httpClient: HttpClient
) : ApiClientMarker {
    val sessionsClient: SessionsApi by lazy {
        // Shares the HTTP client owned by this facade. managesClient = false leaves closing it
        // to close() below. The client is only created on first access.
        SessionsApi(baseUrl = baseUrl, apiPathPrefix = apiPathPrefix, httpClient = httpClient, managesClient = false)
    }

    /**
     * Closes the shared client, so sessionsClient cannot make calls afterwards.
     */
    override fun close() {
        httpClient.close()
    }

    class Builder(
        override val serverUrl: String,
        private val gatewayPrefix: String,
        private val appendGatewayPrefix: Boolean,
    ) : ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null
        override var httpClientEngine: HttpClientEngine? = null
        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        internal fun build(): ApiClients {
            // The gateway prefix goes into the URL only when appendGatewayPrefix is true.
            val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) gatewayPrefix else "")
            // createHttpClient reads credentials, engine and config from this builder, so the
            // configuration block must have run before build.
            return ApiClients(baseUrl = baseUrl, apiPathPrefix = apiPathPrefix, httpClient = createHttpClient())
        }
    }

    companion object : ApiClientConfig<ApiClients> {
        override val audience: String = "jcp-agent-spawner"
        override val gatewayPrefix: String = "/agent-spawner"
        override fun build(serverUrl: String, appendGatewayPrefix: Boolean, block: ApiClientBuilder.() -> Unit): ApiClients =
            Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }

}
