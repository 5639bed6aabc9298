package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.json.defaultKotlinxJson
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsList
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsListV2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * Client for the sessions API: the session listing calls, v1 and v2,
 * which build their query parameters, send a GET request and wrap the response.
 */
class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        override val audience: String = "https://audience.example"

        override val gatewayPrefix: String = "gateway"

        /**
         * Creates a new instance of the client through its [Builder].
         *
         * @param serverUrl - base url of the api
         * @param appendGatewayPrefix - passed to the builder together with [ApiClientConfig.gatewayPrefix]
         * @param block - configure additional features of the client
         */
        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: (ApiClientBuilder.() -> Unit),
        ): SessionsApi {
            val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
            // The caller's configuration runs on the builder before build(), so it affects the
            // returned client.
            builder.block()
            return builder.build()
        }
    }

    /**
     * Lists sessions with offset/limit pagination via GET /v1/sessions.
     *
     * @param offset Number of sessions to skip (optional)
     * @param limit Maximum number of sessions to return (optional)
     */
    public suspend fun getSessionsV1(
        offset: Int? = null,
        limit: Int? = null,
    ): HttpResponse<SessionsList> {
        // GET carries no payload; EmptyContent stands in for a body.
        val localVariableBody = EmptyContent
        val localVariableQueryParams =
            buildMap {
                // A null offset leaves the "offset" key out of the map, so no offset parameter is
                // sent at all, rather than an empty one.
                offset?.apply {
                    // Each value is encoded through a serializer for its declared type, using the
                    // same shared Json configuration as the rest of the client.
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("offset", listOf(encodeHttpParam(offset, serializer, defaultKotlinxJson)))
                }
                limit?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("limit", listOf(encodeHttpParam(limit, serializer, defaultKotlinxJson)))
                }
            }

        // This endpoint adds no headers of its own.
        val localVariableHeaders =
            buildMap<String, String> {
            }

        val localVariablePath = "/v1/sessions"

        val method = HttpMethod.parse("GET")
        val response =
            HttpStatement(
                HttpRequestBuilder().apply {
                    this.method = method
                    url {
                        getSessionsV1Url(
                            localVariablePath,
                            localVariableQueryParams,
                            this,
                            it,
                        )
                    }
                    // The method is passed in so the body handling can follow the request method.
                    setHeadersAndRequestBody(method, localVariableHeaders, localVariableBody)
                    // Records the path template under the API prefix, such as
                    // "<prefix>/v1/sessions", not the resolved URL with its query string.
                    attributes.put(requestPathTemplateKey, "$apiPathPrefix/v1/sessions")
                    // Tags the request with the auth scheme it requires, here the "bearerJwt"
                    // scheme.
                    attributes.put(requiredAuthKey, listOf("bearerJwt"))
                },
                httpClient,
            ).execute()

        // typeInfo keeps the full target type, so the body is read as SessionsList.
        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionsList>()))
    }

    /**
     * Lists sessions with cursor-based pagination via GET /v2/sessions.
     *
     * @param cursor Pagination cursor (optional)
     * @param limit Maximum number of sessions to return (optional)
     */
    public suspend fun getSessionsV2(
        cursor: String? = null,
        limit: Int? = null,
    ): HttpResponse<SessionsListV2> {
        val localVariableBody = EmptyContent
        val localVariableQueryParams =
            buildMap {
                // A null cursor omits the "cursor" key entirely. Passing the cursor from a
                // previous page continues the listing; omitting it starts from the beginning.
                cursor?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<String>())
                    put("cursor", listOf(encodeHttpParam(cursor, serializer, defaultKotlinxJson)))
                }
                limit?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("limit", listOf(encodeHttpParam(limit, serializer, defaultKotlinxJson)))
                }
            }

        val localVariableHeaders =
            buildMap<String, String> {
            }

        val localVariablePath = "/v2/sessions"

        val method = HttpMethod.parse("GET")
        val response =
            HttpStatement(
                HttpRequestBuilder().apply {
                    this.method = method
                    url {
                        getSessionsV2Url(
                            localVariablePath,
                            localVariableQueryParams,
                            this,
                            it,
                        )
                    }
                    setHeadersAndRequestBody(method, localVariableHeaders, localVariableBody)
                    attributes.put(requestPathTemplateKey, "$apiPathPrefix/v2/sessions")
                    attributes.put(requiredAuthKey, listOf("bearerJwt"))
                },
                httpClient,
            ).execute()

        // typeInfo keeps the full target type, so the body is read as SessionsListV2.
        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionsListV2>()))
    }

}
