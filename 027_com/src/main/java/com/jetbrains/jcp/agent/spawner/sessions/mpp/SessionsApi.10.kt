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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AgentStatus
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionUserSharing
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath
import io.ktor.util.reflect.typeInfo

/**
 * The constructor is internal, so outside code gets instances through the companion's build.
 */
class SessionsApi internal constructor(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient
): ApiClientMarker {

    companion object: ApiClientConfig<SessionsApi> {
        override val audience: String = "jcp-agent-spawner"
        override val gatewayPrefix: String = ""

        /**
         * The block configures the builder before build() runs, so its settings apply to the
         * returned client.
         */
        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit
        ): SessionsApi = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }

    /**
     * Agent Spawner current status
     * Returns current status of particular Agent Spawner
     * @param id Agent Spawner identifier
     */
    suspend fun getSessionStatus(id: kotlin.String, ): HttpResponse<AgentStatus> {

        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, kotlin.Any>()
        val localVariableHeaders = mutableMapOf<String, kotlin.String>()

        // The id passes through both encoders before it replaces {id}, and the result is assigned
        // to encodedPath, which Ktor does not encode again.
        val localVariablePath = "/sessions/{id}/status".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        return httpClient.request {
            method = localVariableMethod
            url {
                // The prefix is joined without a separator and every template begins with "/", so
                // a prefix "/api" and id "abc" give "/api/sessions/abc/status".
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // This stores the template with its {id} placeholder, not the resolved path, so
            // requests for every id carry the same value.
            attributes.put(getRequestPathTemplateKey(), this@SessionsApi.apiPathPrefix + "/sessions/{id}/status")
            // This marks the request as needing the "bearerJwt" scheme.
            attributes.put(getRequiredAuthKey(), listOf("bearerJwt"))
        }.let { response -> HttpResponse(response, TypedBodyProvider<AgentStatus>(typeInfo<AgentStatus>())) }
    }

    /**
     * Returns the list of users who have access to the Agent Spawner by ID
     * @param id Agent Spawner identifier
     */
    suspend fun getSessionUserSharing(id: kotlin.String, ): HttpResponse<SessionUserSharing> {

        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, kotlin.Any>()
        val localVariableHeaders = mutableMapOf<String, kotlin.String>()

        // Unlike the status path, this path carries a "/v1" segment.
        val localVariablePath = "/v1/sessions/{id}/share/users".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        return httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template here must stay in step with the path built above.
            attributes.put(getRequestPathTemplateKey(), this@SessionsApi.apiPathPrefix + "/v1/sessions/{id}/share/users")
            attributes.put(getRequiredAuthKey(), listOf("bearerJwt"))
        }.let { response -> HttpResponse(response, TypedBodyProvider<SessionUserSharing>(typeInfo<SessionUserSharing>())) }
    }

}
