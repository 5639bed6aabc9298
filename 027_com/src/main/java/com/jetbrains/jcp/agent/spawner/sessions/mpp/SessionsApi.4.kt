package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequestV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath
import io.ktor.util.reflect.typeInfo

/**
 * The constructor is internal, so code outside this module gets instances only through the
 * companion's build.
 */
public class SessionsApi internal constructor(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    /**
     * Creates a new session by PUT'ing it under the given id
     *
     * @return Session
     */
    public suspend fun createSessionWithId(
        id: String,
        launchAgentRequest: LaunchAgentRequest,
    ): HttpResponse<Session> {
        val localVariableBody = launchAgentRequest
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()

        // The id is encoded before it replaces the placeholder because the result is assigned to
        // encodedPath, which takes the text as already encoded.
        val localVariablePath = "/sessions/{id}".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("PUT")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                // The prefix and path are joined with no separator, and the path already begins
                // with "/".
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(
                localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<LaunchAgentRequest>()
            )
            // This stores the template with "{id}" left in place, so every session id gets the
            // same value.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}")
            // The request only names the "bearerJwt" scheme here; no authorization header is set
            // in this method.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        // Only the expected body type is attached here, so nothing here decodes the response body.
        return HttpResponse(response, TypedBodyProvider(typeInfo<Session>()))
    }

    /**
     * Creates a new session by PUT'ing it under the given id
     *
     * @return Session
     */
    public suspend fun createSessionWithId(
        id: String,
        buildRequest: LaunchAgentRequest.Builder.() -> Unit,
    ): HttpResponse<Session> = this.createSessionWithId(id, LaunchAgentRequest(buildRequest))

    public suspend fun createSessionV2(
        launchAgentRequestV2: LaunchAgentRequestV2,
    ): HttpResponse<SessionV2> {
        val localVariableBody = launchAgentRequestV2
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()

        val localVariablePath = "/v2/sessions"
        val localVariableMethod = HttpMethod.parse("POST")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(
                localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<LaunchAgentRequestV2>()
            )
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionV2>()))
    }

    /**
     * The builder overload first builds the request object, then delegates to the overload that
     * takes it.
     */
    public suspend fun createSessionV2(
        buildRequest: LaunchAgentRequestV2.Builder.() -> Unit,
    ): HttpResponse<SessionV2> = this.createSessionV2(LaunchAgentRequestV2(buildRequest))

    public companion object : ApiClientConfig<SessionsApi> {
        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            // The gateway prefix always becomes apiPathPrefix; appendGatewayPrefix is passed on
            // unchanged.
            val builder = SessionsApi.Builder(
                serverUrl = serverUrl,
                apiPathPrefix = SessionsApi.gatewayPrefix,
                appendGatewayPrefix = appendGatewayPrefix,
            )

            // The caller's block runs on the builder before build, so its settings reach the
            // created client.
            block(builder)

            return builder.build()
        }

        override val audience: String = "YOUR_AUDIENCE"

        override val gatewayPrefix: String = "YOUR_GATEWAY_PREFIX"
    }
}
