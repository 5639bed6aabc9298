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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionHistorySlice
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer

class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient
) : ApiClientMarker {

    companion object : ApiClientConfig<SessionsApi> {
        override val audience: String = "https://sessions.example/api/orgas/search"
        override val gatewayPrefix: String = "/sessions"

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit
        ): SessionsApi {
            // The block runs on the builder before build(), so its settings apply to the client
            // that is returned.
            return Builder(
                serverUrl,
                gatewayPrefix,
                appendGatewayPrefix
            ).apply(block).build()
        }
    }

    /**
     * Fetches a slice of the session history.
     * @param id session id  
     * @param offset Offset of the slice  
     * @param limit Max number of items in the slice  
     * @return SessionHistorySlice
     */
    suspend fun getSessionHistory(id: kotlin.String, offset: kotlin.Int? = null, limit: kotlin.Int? = null): HttpResponse<SessionHistorySlice> {
        val localVariableBody = EmptyContent
        // A null offset or limit is left out of the query entirely rather than sent empty.
        val localVariableQuery = mutableMapOf<String, List<String>>().apply {
            if (offset != null) {
                put("offset", listOf(encodeHttpParam(offset, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
            }
            if (limit != null) {
                put("limit", listOf(encodeHttpParam(limit, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
            }
        }
        val localVariableHeaders = mutableMapOf<String, MutableList<String>>()

        // The id is serialized and then path-encoded before substitution, because the result goes
        // into encodedPath, which is not encoded again.
        val localVariablePath = "/sessions/{id}/history"
            .replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))

        val localVariableMethod = HttpMethod.parse("GET")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // The prefix is joined with no separator, so it must not end with a slash. For
                // example, "/api" gives "/api/sessions/42/history".
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The unfilled template is recorded rather than the concrete path, so every call to
            // this endpoint carries the same value whatever the session id.
            attributes[requestPathTemplateKey] = "$apiPathPrefix/sessions/{id}/history"
			// Marks the request as needing the "bearerJwt" scheme. Nothing in this method attaches
			// a token itself.
			attributes[requiredAuthKey] = listOf("bearerJwt")
        }
        val responseEntityTypeInfo = typeInfo<SessionHistorySlice>()
        val localVarTypedResponseEntity = TypedBodyProvider<SessionHistorySlice>(responseEntityTypeInfo)
        // The body is not read here. The type info lets the caller decode it as
        // SessionHistorySlice later.
        return HttpResponse(localVariableResponse, localVarTypedResponseEntity)
    }

    /**
     * Gets a URL for a port of the session.
     * @param id Session ID
     * @param number port number
     * @return String
     */
    suspend fun getSessionPortUrl(id: kotlin.String, number: kotlin.Int): HttpResponse<String> {
        val localVariableBody = EmptyContent
        // This endpoint has no query parameters, so the loop below appends nothing.
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, MutableList<String>>()

        // Both placeholders are encoded separately, so characters in the id cannot add extra path
        // segments.
        val localVariablePath = "/sessions/{id}/ports/{number}"
            .replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
            .replace("{" + "number" + "}", encodePathParam(encodeHttpParam(number, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))

        val localVariableMethod = HttpMethod.parse("GET")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes[requestPathTemplateKey] = "$apiPathPrefix/sessions/{id}/ports/{number}"
			attributes[requiredAuthKey] = listOf("bearerJwt")
        }
        val responseEntityTypeInfo = typeInfo<String>()
        val localVarTypedResponseEntity = TypedBodyProvider<String>(responseEntityTypeInfo)
        return HttpResponse(localVariableResponse, localVarTypedResponseEntity)
    }
}
