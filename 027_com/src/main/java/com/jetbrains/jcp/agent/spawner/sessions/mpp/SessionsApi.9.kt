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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RpcConnection
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionProjectSharing
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.util.reflect.typeInfo

public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        public override val audience: String = com.jetbrains.jcp.agent.spawner.sessions.mpp.audienceJcpAgentSpawnerApi

        public override val gatewayPrefix: String = com.jetbrains.jcp.agent.spawner.sessions.mpp.gatewayPrefixSpawnerApi

        public override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            // The companion's gateway prefix is passed in, and appendGatewayPrefix decides whether
            // it is used.
            val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
            // The caller's block runs before build(), so its settings reach the built client.
            builder.block()
            return builder.build()
        }
    }

    /**
     * Get project sharing for a session.
     */
    public suspend fun getSessionProjectSharing(id: String): HttpResponse<SessionProjectSharing> {
        // GET sends no body, so an empty body is passed.
        val localVariableBody = io.ktor.client.utils.EmptyContent
        // No query parameters or extra headers are set, so the loop below appends nothing.
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // The id is encoded before it replaces the placeholder, because appendEncodedPathSegments
        // below adds path text as already encoded and won't escape it again.
        val localVariablePath = "/v1/sessions/{id}/share/projects".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                appendEncodedPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template keeps "{id}" unreplaced, so requests for every session record the same
            // path value instead of one per id.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/projects")
            // Marks this request as needing the "bearerJwt" auth scheme.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        // typeInfo captures the response type here for the body to be read as
        // SessionProjectSharing.
        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionProjectSharing>()))
    }

    /**
     * Get RPC connection info for a session.
     */
    public suspend fun getSessionRpc(id: String): HttpResponse<RpcConnection> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/sessions/{id}/rpc".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                appendEncodedPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template keeps "{id}" unreplaced, so every session records the same path value.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/rpc")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<RpcConnection>()))
    }
}
