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
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequestV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer

/**
 * apiPathPrefix is prepended to every request path and to every recorded path template.
 */
public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        public override val audience: String = "+https+n4dc6mk5bvwk3vky"

        public override val gatewayPrefix: String = "jcp"

        public override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            // The builder receives the fixed "jcp" gateway prefix and the flag deciding whether it
            // is appended to serverUrl.
            val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
            return builder.apply(block).build()
        }
    }

    /**
     * Launches the draft session with the given id.
     */
    public suspend fun launchDraftSession(id: String, launchAgentRequest: LaunchAgentRequest):
            HttpResponse<Session> {
        val localVariableBody = launchAgentRequest
        val localVariableQuery = mutableMapOf<String, String>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // The id goes through the String serializer and is then path-encoded before it replaces
        // the placeholder, because appendEncodedPathSegments below treats its input as already
        // encoded.
        val localVariablePath = "/sessions/{id}/launch".replace("{" + "id" + "}",
                    encodePathParam(encodeHttpParam(id,
                            defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // appendEncodedPathSegments splits on '/', so the prefix and the path each add
                // their own segments after any path already in the client's base URL.
                appendEncodedPathSegments(this@SessionsApi.apiPathPrefix + localVariablePath)
                // The query map stays empty, so no parameters are appended; the loop only keeps
                // the builder shape uniform.
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders,
                    localVariableBody, typeInfo<LaunchAgentRequest>())
            // Records the template with "{id}" left unsubstituted, so this attribute is identical
            // for every id.
            attributes.put(requestPathTemplateKey,
                    "${this@SessionsApi.apiPathPrefix}/sessions/{id}/launch")
            // Marks this call as needing the bearerJwt scheme; requests without it are not tagged
            // here.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        // The response is wrapped with the Session type info; nothing in this method reads the
        // body.
        return HttpResponse(localVariableResponse, TypedBodyProvider(typeInfo<Session>()))
    }

    /**
     * Launches the draft session with the given id, building the request with [buildRequest].
     */
    public suspend fun launchDraftSession(id: String,
            buildRequest: LaunchAgentRequest.Builder.() -> Unit):
            HttpResponse<Session> = launchDraftSession(id,
            LaunchAgentRequest(buildRequest))

    /**
     * Launches the draft session with the given id through the v2 endpoint.
     */
    public suspend fun launchDraftSessionV2(id: String,
            launchAgentRequestV2: LaunchAgentRequestV2): HttpResponse<SessionV2> {
        val localVariableBody = launchAgentRequestV2
        val localVariableQuery = mutableMapOf<String, String>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // Same encoding as in launchDraftSession, but placed under the /v2 path.
        val localVariablePath = "/v2/sessions/{id}/launch".replace("{" + "id" + "}",
                    encodePathParam(encodeHttpParam(id,
                            defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                appendEncodedPathSegments(this@SessionsApi.apiPathPrefix + localVariablePath)
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders,
                    localVariableBody, typeInfo<LaunchAgentRequestV2>())
            // The v2 template differs from the v1 one only by the /v2 segment, so the two routes
            // stay distinguishable.
            attributes.put(requestPathTemplateKey,
                    "${this@SessionsApi.apiPathPrefix}/v2/sessions/{id}/launch")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(localVariableResponse, TypedBodyProvider(typeInfo<SessionV2>()))
    }

    /**
     * Launches the draft session with the given id through the v2 endpoint, building the
     * request with [buildRequest].
     */
    public suspend fun launchDraftSessionV2(id: String,
            buildRequest: LaunchAgentRequestV2.Builder.() -> Unit):
            HttpResponse<SessionV2> = launchDraftSessionV2(id,
            LaunchAgentRequestV2(buildRequest))
}
