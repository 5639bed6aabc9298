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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ArtifactDownload
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.FetchRpcResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.path
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer

// This excerpt of SessionsApi covers the download of a session artifact, the fetch of session
// RPCs in its list, array and builder-lambda forms, and the companion config that builds the client.
// Members used here but declared or assigned in other parts of the class:
//   the values of the companion's audience and gatewayPrefix
//   class Builder(serverUrl: String, gatewayPrefix: String, appendGatewayPrefix: Boolean) : ApiClientBuilder
class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    companion object : ApiClientConfig<SessionsApi> {
        override val audience: String
        override val gatewayPrefix: String

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            val builder = SessionsApi.Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
            // The caller's block runs before build, so any settings it makes are applied to the
            // client returned.
            block(builder)
            return builder.build()
        }
    }

    /**
     * Downloads artifacts of a session.
     * @param name Artifact name
     */
    suspend fun downloadSessionArtifact(id: String, name: String): HttpResponse<ArtifactDownload> {
        // A GET carries no body, so EmptyContent is passed instead.
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        // name is a non-null String, so this always runs and the query always has exactly one
        // "name" value.
        name?.let {
            localVariableQuery["name"] = listOf(encodeHttpParam(it, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson))
        }
        val localVariableHeaders = mutableMapOf<String, String>()
        // The id is serialized and path-encoded before substitution, so it is inserted as a single
        // encoded value into the only "{id}" slot.
        val localVariablePath = "/sessions/{id}/artifacts/download".replace("{id}",
            encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val response = httpClient.request {
            this.method = localVariableMethod
            url {
                path(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template keeps the literal "{id}" rather than the encoded id, so every request
            // to this route carries the same value whatever the session.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/artifacts/download")
            // Tags the request with the name of the auth scheme it requires.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<ArtifactDownload>()))
    }

    /**
     * Fetches available rpcs for a list of session ids
     */
    suspend fun fetchSessionsRpcs(requestBody: List<String>): HttpResponse<List<FetchRpcResponse>> {
        val localVariableBody = requestBody
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/sessions/fetch_rpcs"
        val localVariableMethod = HttpMethod.parse("POST")
        val response = httpClient.request {
            this.method = localVariableMethod
            url {
                path(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            // The explicit type info is needed because List's element type is erased at runtime
            // and the body serializer needs it.
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<List<String>>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/fetch_rpcs")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<List<FetchRpcResponse>>()))
    }

    /**
     * Fetches available rpcs for a list of session ids
     */
    suspend fun fetchSessionsRpcs(items: Array<String>): HttpResponse<List<FetchRpcResponse>> {
        // asList wraps the array without copying, so changes to it before the request is sent are
        // seen.
        return fetchSessionsRpcs(items.asList())
    }

    /**
     * Fetches available rpcs for a list of session ids
     * @param buildRequestItems A builder for the list of session ids
     */
    suspend fun fetchSessionsRpcs(buildRequestItems: MutableList<String>.() -> Unit): HttpResponse<List<FetchRpcResponse>> {
        // Each call starts from a fresh list; a lambda that adds nothing sends an empty list.
        val list = mutableListOf<String>()
        buildRequestItems(list)
        return fetchSessionsRpcs(list)
    }
}
