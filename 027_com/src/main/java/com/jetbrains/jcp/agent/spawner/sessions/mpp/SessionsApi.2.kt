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
import cloud.ellaza.sdk.json.defaultKotlinxJson
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CloneSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CreateDraftSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

// This file shows part of the class SessionsApi: its companion configuration and the
// clone and draft-creation requests. Members used here but declared in other parts:
//   the companion's audience: String and gatewayPrefix: String
//   private fun cloneSessionUrl(api: SessionsApi, path: String, query: Map<*, *>, url: URLBuilder, target: URLBuilder): Unit
//   private fun createDraftSessionUrl(api: SessionsApi, path: String, query: Map<*, *>, url: URLBuilder, target: URLBuilder): Unit
//   class Builder : ApiClientBuilder
public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {

    public companion object : ApiClientConfig<SessionsApi> {
        /**
         * Always passes the companion's gatewayPrefix. appendGatewayPrefix decides whether it is
         * used, and block configures the builder before build().
         */
        override fun build(serverUrl: String, appendGatewayPrefix: Boolean, block: ApiClientBuilder.() -> kotlin.Unit): SessionsApi = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }

    /**
     * Endpoint: POST /v2/sessions/{sourceSessionId}/clone
     */
    @Suppress("UNCHECKED_CAST")
    public suspend fun cloneSession(sourceSessionId: kotlin.String, cloneSessionRequest: CloneSessionRequest): HttpResponse<SessionV2> {
        val localVariableBody = cloneSessionRequest
        // Both maps stay empty, but they are still passed on so the shared helpers get the same
        // arguments as endpoints that fill them.
        val localVariableQuery = mutableMapOf<String, Any>()
        val localVariableHeaders = mutableMapOf<String, Any>()
        // The id is encoded as a path parameter before substitution. Replacing it raw would let
        // characters such as "/" or "?" change the request path.
        val localVariablePath = "/v2/sessions/{sourceSessionId}/clone"
            .replace("{sourceSessionId}", encodeHttpParam(sourceSessionId, defaultKotlinxJson).encodePathParam())
        
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse: io.ktor.client.statement.HttpResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                cloneSessionUrl(this@SessionsApi, localVariablePath, localVariableQuery, this, it)
            }
            
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<CloneSessionRequest>())
            // Records the unexpanded template with apiPathPrefix, not the path with the id
            // substituted, so every clone call carries the same value whatever sourceSessionId is.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions/{sourceSessionId}/clone")
            // Marks the request as needing the "bearerJwt" scheme. Nothing in this method adds a
            // token itself.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        // The status is not checked here. The caller gets the raw response together with the type
        // (SessionV2) to read its body as.
        return HttpResponse(
            localVariableResponse,
            TypedBodyProvider(typeInfo<SessionV2>())
        )
    }

    /**
     * Builds the request from the lambda, then delegates, so both overloads send the same request.
     */
    public suspend fun cloneSession(sourceSessionId: kotlin.String, buildRequest: CloneSessionRequest.Builder.() -> kotlin.Unit): HttpResponse<SessionV2> {
        return cloneSession(sourceSessionId, CloneSessionRequest(buildRequest))
    }

    /**
     * Endpoint: POST /sessions/draft
     */
    @Suppress("UNCHECKED_CAST")
    public suspend fun createDraftSession(createDraftSessionRequest: CreateDraftSessionRequest): HttpResponse<Session> {
        val localVariableBody = createDraftSessionRequest
        val localVariableQuery = mutableMapOf<String, Any>()
        val localVariableHeaders = mutableMapOf<String, Any>()
        // No path parameters, so no encoding is needed.
        val localVariablePath = "/sessions/draft"
        
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse: io.ktor.client.statement.HttpResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                createDraftSessionUrl(this@SessionsApi, localVariablePath, localVariableQuery, this, it)
            }
            
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<CreateDraftSessionRequest>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/draft")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        // This endpoint returns Session, not SessionV2 as clone does.
        return HttpResponse(
            localVariableResponse,
            TypedBodyProvider(typeInfo<Session>())
        )
    }

    public suspend fun createDraftSession(buildRequest: CreateDraftSessionRequest.Builder.() -> kotlin.Unit): HttpResponse<Session> {
        return createDraftSession(CreateDraftSessionRequest(buildRequest))
    }

}
