/*
 * Groups the agent-spawner task client behind one shared Ktor HttpClient, and closing the holder
 * closes that client. The companion's build makes a Builder, runs the caller's block on it, then
 * calls Builder.build. Builder.build resolves the base URL and path prefix through prepareUrl and
 * creates the HTTP client. tasksClient is then created from those values on first use.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

@Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
public class ApiClients private constructor(
    baseUrl: String,
    apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    /**
     * Created once, on first access, and reused; it gets the same httpClient, so closing this
     * holder also closes the client that TasksApi sends through.
     */
    public val tasksClient: TasksApi by lazy {
        TasksApi(
            baseUrl = baseUrl,
            apiPathPrefix = apiPathPrefix,
            httpClient = httpClient,
            false,
        )
    }

    /**
     * Closes the shared client whether or not tasksClient was ever created.
     */
    override fun close() {
        httpClient.close()
    }

    public class Builder internal constructor(
        override val serverUrl: String,
        private val gatewayPrefix: String,
        private val appendGatewayPrefix: Boolean,
    ) : ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null

        override var httpClientEngine: HttpClientEngine? = null

        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        /**
         * Each call creates a fresh HttpClient, so every ApiClients owns its own client and must
         * be closed on its own.
         */
        internal fun build(): ApiClients {
            // The gateway prefix reaches prepareUrl only when appendGatewayPrefix is true: from
            // the companion that means "/agent-spawner" when true and "" when false.
            val (baseUrl, apiPathPrefix) = prepareUrl(
                serverUrl,
                if (appendGatewayPrefix) gatewayPrefix else "",
            )
            return ApiClients(
                baseUrl = baseUrl,
                apiPathPrefix = apiPathPrefix,
                httpClient = createHttpClient(),
            )
        }
    }

    /**
     * Supplies the gateway prefix and audience that the builders and the top-level factory read.
     */
    public companion object : ApiClientConfig<ApiClients> {
        override val gatewayPrefix: String = "/agent-spawner"

        override val audience: String = "jcp-agent-spawner"

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): ApiClients {
            val builder = Builder(
                serverUrl = serverUrl,
                gatewayPrefix = gatewayPrefix,
                appendGatewayPrefix = appendGatewayPrefix,
            )

            // The block runs before build, so anything it sets on the builder is already in place
            // when the URL and client are prepared.
            block(builder)

            return builder.build()
        }
    }
}
