/*
 * Assembles a closable set of API clients that share one HttpClient. A Builder collects
 * credentials, an optional engine and extra client config. Its build splits the server URL into a
 * base URL and path prefix, then makes the HttpClient through createHttpClient. The companion
 * supplies the audience and gateway prefix and builds through the same Builder.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

class ApiClients private constructor(
    baseUrl: String,
    apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {

    /**
     * Created on first access on the shared httpClient, so closing this object also closes the
     * client it uses.
     */
    val debugClient: DebugApi by lazy { DebugApi(baseUrl, apiPathPrefix, httpClient, false) }

    override fun close() {
        httpClient.close()
    }

    companion object : ApiClientConfig<ApiClients> {
        override val audience: String = "jcp-agent-spawner"

        override val gatewayPrefix: String = "/agent-spawner"

        /**
         * The block runs on the Builder before build, so credentials, engine and config set there
         * reach createHttpClient.
         */
        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): ApiClients = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }

    class Builder(
        override val serverUrl: String,
        private val gatewayPrefix: String,
        private val appendGatewayPrefix: Boolean,
    ) : ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null
        override var httpClientEngine: HttpClientEngine? = null
        override var httpClientConfig: (HttpClientConfig<*>.() -> Unit)? = null

        internal fun build(): ApiClients {
            // When appendGatewayPrefix is false, an empty prefix is passed, so only serverUrl
            // shapes the result.
            val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) gatewayPrefix else "")
            return ApiClients(baseUrl, apiPathPrefix, this.createHttpClient())
        }
    }
}
