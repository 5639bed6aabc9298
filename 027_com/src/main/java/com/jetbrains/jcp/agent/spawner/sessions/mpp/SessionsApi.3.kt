package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.RequiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.RequestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CreateDraftSessionRequestV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.appendPathSegments
import io.ktor.util.reflect.typeInfo

@Suppress(
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UnusedImport",
)
/**
 * Client for the session endpoints; every request is built under apiPathPrefix and sent through
 * the injected HttpClient.
 */
public class SessionsApi(private val apiPathPrefix: String, private val httpClient: HttpClient) : ApiClientMarker {

    public suspend fun createDraftSessionV2(createDraftSessionRequestV2: CreateDraftSessionRequestV2): HttpResponse<SessionV2> {

        val localVariableBody = createDraftSessionRequestV2

        val localVariableQuery = mutableMapOf<String, Any?>()
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariablePath = "/v2/sessions/draft"
        val localVariableMethod = HttpMethod.parse("POST")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            this.url {
                // The prefix and the path are appended as separate segments, so the final URL is
                // base path, then prefix, then path.
                appendPathSegments(apiPathPrefix, localVariablePath)
                // Null query values are dropped rather than sent as "null"; this map stays empty
                // here.
                localVariableQuery.forEach { (key, value) -> if (value != null) parameters.append(key, value.toString()) }
            }
            // Sets the headers and serializes the draft request as the POST body.
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // Template path and required auth schemes are read by the client plugins
            this.attributes.put(RequestPathTemplateKey, "$apiPathPrefix/v2/sessions/draft")
            // Only the bearerJwt scheme is required for this call.
            this.attributes.put(RequiredAuthKey, listOf("bearerJwt"))
        }

        // No status check happens here; callers get the raw response and read the body as
        // SessionV2 through the typed provider.
        return HttpResponse(localVariableResponse, TypedBodyProvider<SessionV2>(typeInfo<SessionV2>()))
    }

    /**
     * Builds the request from the lambda and then delegates, so both overloads send the same
     * request.
     */
    public suspend fun createDraftSessionV2(buildRequest: CreateDraftSessionRequestV2.Builder.() -> Unit): HttpResponse<SessionV2> = createDraftSessionV2(CreateDraftSessionRequestV2(buildRequest))

    public suspend fun createSession(launchAgentRequest: LaunchAgentRequest): HttpResponse<Session> {

        val localVariableBody = launchAgentRequest

        val localVariableQuery = mutableMapOf<String, Any?>()
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariablePath = "/sessions"
        val localVariableMethod = HttpMethod.parse("POST")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            this.url {
                appendPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, value) -> if (value != null) parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // Template path and required auth schemes are read by the client plugins
            this.attributes.put(RequestPathTemplateKey, "$apiPathPrefix/sessions")
            this.attributes.put(RequiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(localVariableResponse, TypedBodyProvider<Session>(typeInfo<Session>()))
    }

    public suspend fun createSession(buildRequest: LaunchAgentRequest.Builder.() -> Unit): HttpResponse<Session> = createSession(LaunchAgentRequest(buildRequest))

    public companion object : ApiClientConfig<SessionsApi> {
        override val audience: String = SessionsApi.audience

        override val gatewayPrefix: String = SessionsApi.gatewayPrefix

        // The block runs on the builder before build(), so its settings apply to the returned
        // client.
        override public fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }
}
