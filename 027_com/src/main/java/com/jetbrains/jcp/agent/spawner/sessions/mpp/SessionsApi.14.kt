package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RenameSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ResumeSessionRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer

public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        override val audience: String = Companion.audience
        override val gatewayPrefix: String = Companion.gatewayPrefix

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            val builder =
                Builder(
                    serverUrl = serverUrl,
                    gatewayPrefix = gatewayPrefix,
                    appendGatewayPrefix = appendGatewayPrefix,
                )
            // The caller's block runs before build(), so its settings are applied to the client
            // that gets built.
            builder.block()
            return builder.build()
        }
    }

    /**
     * Renames the session by PATCH; any non-literal characters in the id are path-encoded before
     * substitution.
     */
    public suspend fun renameSession(id: String, renameSessionRequest: RenameSessionRequest): HttpResponse<Unit> {
        
        // Body
        val localVariableBody = renameSessionRequest
    
        // Query
        val localVariableQuery = mutableMapOf<String, List<String>>()
    
        // Headers
        val localVariableHeaders = mutableMapOf<String, String>()
    
        // Path params: serialize the value, then encode it for the path
        val localVariablePath = run {
            // The id goes through the JSON serializer for String before path encoding, so it
            // follows the same encoding rules as other HTTP params.
            val _pathJson = cloud.ellaza.sdk.json.defaultKotlinxJson
            val _pathSerial = _pathJson.serializersModule.serializer<String>()
            "/sessions/{id}/name".replace(
                "{id}",
                id.encodeHttpParam(_pathSerial, _pathJson).encodePathParam(),
                ignoreCase = false,
            )
        }
    
        val localVariableMethod = HttpMethod.parse("PATCH")
        val localVariableRequest = HttpRequestBuilder()
        localVariableRequest.method = localVariableMethod
        localVariableRequest.url {
            // The local path and query are passed on here, and the template with the prefix is
            // kept apart in the request attributes.
            renameSessionUrl(localVariablePath, localVariableQuery, this, it)
        }
        
        localVariableRequest.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<RenameSessionRequest>())
        // Stores the path template with its placeholder, not the expanded path, so every id gives
        // one value, e.g. prefix "/api" gives "/api/sessions/{id}/name".
        localVariableRequest.attributes.put(requestPathTemplateKey, "$apiPathPrefix${"/sessions/{id}/name"}")
        
        
        // Both endpoints list only "bearerJwt" as the auth scheme this request requires.
        localVariableRequest.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableRequest, httpClient).execute()
        // Typed as Unit, so callers get the status and headers but no decoded body value.
        val localVariableTypedInfo = typeInfo<Unit>()
        val localVariableProvider = cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider(localVariableTypedInfo)
        return cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Builds the request from the DSL block, then delegates to the overload that takes the object.
     */
    public suspend fun renameSession(id: String, buildRequest: RenameSessionRequest.Builder.() -> Unit): HttpResponse<Unit> {
        return renameSession(
            id = id,
            renameSessionRequest = com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RenameSessionRequest(buildRequest),
        )
    }

    /**
     * Resumes the session by POST; the body is optional and stays null when no request is passed.
     */
    public suspend fun resumeSession(id: String, resumeSessionRequest: ResumeSessionRequest? = null): HttpResponse<Unit> {
        
        // Body
        val localVariableBody = resumeSessionRequest
    
        // Query
        val localVariableQuery = mutableMapOf<String, List<String>>()
    
        // Headers
        val localVariableHeaders = mutableMapOf<String, String>()
    
        // Path params: serialize the value, then encode it for the path
        val localVariablePath = run {
            val _pathJson = cloud.ellaza.sdk.json.defaultKotlinxJson
            val _pathSerial = _pathJson.serializersModule.serializer<String>()
            "/sessions/{id}/resume".replace(
                "{id}",
                id.encodeHttpParam(_pathSerial, _pathJson).encodePathParam(),
                ignoreCase = false,
            )
        }
    
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableRequest = HttpRequestBuilder()
        localVariableRequest.method = localVariableMethod
        localVariableRequest.url {
            resumeSessionUrl(localVariablePath, localVariableQuery, this, it)
        }
        
        // The type info is nullable to match the body, because resumeSessionRequest defaults to
        // null and may be sent as null.
        localVariableRequest.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<ResumeSessionRequest?>())
        localVariableRequest.attributes.put(requestPathTemplateKey, "$apiPathPrefix${"/sessions/{id}/resume"}")
        
        
        localVariableRequest.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableRequest, httpClient).execute()
        val localVariableTypedInfo = typeInfo<Unit>()
        val localVariableProvider = cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider(localVariableTypedInfo)
        return cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Builds the request from the DSL block, so this overload always sends a non-null body.
     */
    public suspend fun resumeSession(id: String, buildRequest: ResumeSessionRequest.Builder.() -> Unit): HttpResponse<Unit> {
        return resumeSession(
            id = id,
            resumeSessionRequest = com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ResumeSessionRequest(buildRequest),
        )
    }
}
