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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.OwnerEntity
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.UpdateSessionProjectSharingRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * Client for session endpoints; each call prefixes apiPathPrefix to the path and sends a
 * bearerJwt-authenticated request through httpClient.
 */
public class SessionsApi internal constructor(
    private val apiPathPrefix: kotlin.String,
    private val httpClient: HttpClient
) : ApiClientMarker {

    public companion object: ApiClientConfig<SessionsApi> {
        override fun build(
            serverUrl: kotlin.String,
            appendGatewayPrefix: kotlin.Boolean,
            block: ApiClientBuilder.() -> Unit
        ): SessionsApi = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }

    public suspend fun setSessionOwnerEntity(id: kotlin.String, ownerEntity: OwnerEntity): HttpResponse<Unit> {
        val localVariableBody = ownerEntity
        // Always empty here, so the url block appends no query parameters.
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()
        // Ktor does not re-encode encodedPath, so the id is encoded before substitution. With
        // apiPathPrefix "/api" the path becomes "/api/sessions/<encoded id>/owner-entity".
        val localVariablePath = "/sessions/{id}/owner-entity".replace("{" + "id" + "}", encodePathParam(id.encodeHttpParam(defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PUT")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<OwnerEntity>())
            // Stores the template with the literal {id} placeholder, not the concrete id, so every
            // session id maps to one template value.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/owner-entity")
            // Declares bearerJwt as the auth scheme this request requires.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        // The body is typed as Unit, so no response model is decoded.
        return HttpResponse(response, TypedBodyProvider(typeInfo<Unit>()))
    }

    /**
     * Builds the OwnerEntity from the lambda, then delegates to the overload above.
     */
    public suspend fun setSessionOwnerEntity(
        id: kotlin.String,
        buildRequest: OwnerEntity.Builder.() -> Unit
    ): HttpResponse<Unit> = setSessionOwnerEntity(id, OwnerEntity(buildRequest))

    public suspend fun updateSessionProjectSharing(id: kotlin.String, updateSessionProjectSharingRequest: UpdateSessionProjectSharingRequest): HttpResponse<Unit> {
        val localVariableBody = updateSessionProjectSharingRequest
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()
        // Unlike the owner-entity path, this one carries a "/v1" segment after apiPathPrefix.
        val localVariablePath = "/v1/sessions/{id}/share/projects".replace("{" + "id" + "}", encodePathParam(id.encodeHttpParam(defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PATCH")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<UpdateSessionProjectSharingRequest>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/projects")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<Unit>()))
    }

    /**
     * Builds the request from the lambda, then delegates to the overload above.
     */
    public suspend fun updateSessionProjectSharing(
        id: kotlin.String,
        buildRequest: UpdateSessionProjectSharingRequest.Builder.() -> Unit
    ): HttpResponse<Unit> = updateSessionProjectSharing(id, UpdateSessionProjectSharingRequest(buildRequest))

}
