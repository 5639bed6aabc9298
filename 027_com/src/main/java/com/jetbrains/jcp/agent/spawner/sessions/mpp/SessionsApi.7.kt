package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.getRequiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.getRequestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ArtifactInfo
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: io.ktor.client.HttpClient,
) : ApiClientMarker {

    companion object : ApiClientConfig<SessionsApi> {
        override val audience: String = getOperationAudience("jcp-agent-spawner")

        override val gatewayPrefix: String = getApiGatewayPrefix("jcp-agent-spawner")

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> kotlin.Unit,
        ): com.jetbrains.jcp.agent.spawner.sessions.mpp.SessionsApi {
            // The caller's block is applied before build(), so its settings are in place when the
            // client is created.
            val appliedBuilder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block)
            return appliedBuilder.build()
        }
    }


    suspend fun getSession(id: String): cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse<Session> {
        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The id is passed through encodeHttpParam and then encodePathParam before substitution,
        // so characters like "/" cannot split it into extra path segments. Every "{id}" in the
        // template is replaced.
        val localVariablePath = "/sessions/{id}".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                // The path always starts with "/", so a trailing slash on apiPathPrefix would give
                // "//".
                takeFrom(apiPathPrefix + localVariablePath)
                // Entries go in as encodedParameters, so any value added to the query map must
                // already be encoded.
                localVariableQuery.forEach { entry ->
                    encodedParameters.appendAll(entry.key, entry.value)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // This records the unfilled template, so every session id maps to the same
            // "/sessions/{id}" value rather than to a distinct path.
            attributes.put(getRequestPathTemplateKey(), apiPathPrefix + "/sessions/{id}")
            attributes.put(getRequiredAuthKey(), listOf("bearerJwt"))
        }
        // typeInfo is reified here, so the full Session type is carried to TypedBodyProvider.
        return HttpResponse(response, TypedBodyProvider(typeInfo<Session>()))
    }
    suspend fun getSessionArtifacts(id: String): cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse<kotlin.collections.List<ArtifactInfo>> {
        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariablePath = "/sessions/{id}/artifacts".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                takeFrom(apiPathPrefix + localVariablePath)
                localVariableQuery.forEach { entry ->
                    encodedParameters.appendAll(entry.key, entry.value)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // Same as getSession: the template is kept without the id substituted.
            attributes.put(getRequestPathTemplateKey(), apiPathPrefix + "/sessions/{id}/artifacts")
            attributes.put(getRequiredAuthKey(), listOf("bearerJwt"))
        }
        // typeInfo keeps the List<ArtifactInfo> element type, which erasure would otherwise drop.
        return HttpResponse(response, TypedBodyProvider(typeInfo<kotlin.collections.List<ArtifactInfo>>()))
    }
}
