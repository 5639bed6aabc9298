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
import cloud.ellaza.sdk.http.runtime.client.infrastructure.wrap
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.takeFrom

@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UnusedImport")
public class SessionsApi(
    public val apiPathPrefix: String,
    public val httpClient: HttpClient,
) : ApiClientMarker {

    /**
     * Retrieve session
     */
    public suspend fun getSessionV2(id: String): HttpResponse<SessionV2> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
        val localVariableHeaders = mutableMapOf<kotlin.String, String>()
        // The id is encoded before it replaces the placeholder, since the segment append below
        // adds no encoding of its own.
        val localVariablePath = "/v2/sessions/{id}".replace("{" + "id" + "}", encodePathParam(encodeHttpParam<kotlin.String>(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        return httpClient.request {
            method = localVariableMethod
            url {
                // takeFrom resets the URL from the prefix, so it must run before the path and
                // query are added.
                takeFrom(apiPathPrefix)
                // The leading slash is trimmed because appendEncodedPathSegments splits on '/',
                // and a leading one would add an empty segment and a double slash. Segments go in
                // as already encoded, so nothing here encodes the id again.
                appendEncodedPathSegments(localVariablePath.trimStart('/'))
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template, not the filled-in path, is recorded, so every id yields the same
            // value.
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions/{id}")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.wrap<SessionV2>()
    }

    /**
     * List sessions
     *
     * @param offset Number of sessions to skip for pagination
     * @param limit Maximum number of sessions to return
     */
    public suspend fun getSessions(offset: Int? = null, limit: Int? = null): HttpResponse<List<Session>> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
        // A null offset or limit leaves that parameter out entirely rather than sending an empty
        // value.
        offset?.let {
            localVariableQuery.put("offset", listOf(encodeHttpParam<kotlin.Int>(it)))
        }
        limit?.let {
            localVariableQuery.put("limit", listOf(encodeHttpParam<kotlin.Int>(it)))
        }
        val localVariableHeaders = mutableMapOf<kotlin.String, String>()
        val localVariablePath = "/sessions"
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        return httpClient.request {
            method = localVariableMethod
            url {
                takeFrom(apiPathPrefix)
                appendEncodedPathSegments(localVariablePath.trimStart('/'))
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.wrap<List<Session>>()
    }

    public companion object : ApiClientConfig<SessionsApi> {
        public override val audience: String = "spawner"
        public override val gatewayPrefix: String = ""

        /**
         * The caller's block runs on a builder already given this companion's gateway prefix and
         * the append flag.
         */
        public override fun build(serverUrl: String, appendGatewayPrefix: Boolean, block: ApiClientBuilder.() -> Unit): SessionsApi = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
    }
}
