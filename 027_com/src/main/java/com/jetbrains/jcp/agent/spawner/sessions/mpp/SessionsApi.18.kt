package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.UpdateSessionUserSharingRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.WarmupSnapshotRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.WarmupSnapshotResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

public class SessionsApi(
    private val baseUrl: String,
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
    private val managesClient: Boolean,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        public override val audience: String = "test"

        public override val gatewayPrefix: String = ""

        override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            // The block runs on the builder before build(), so its settings apply to the new
            // client. This companion supplies the gateway prefix, and appendGatewayPrefix decides
            // whether it is used.
            val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block)
            return builder.build()
        }
    }

    /**
     * Update session user sharing
     *
     * @param id The session ID
     * @param updateSessionUserSharingRequest Update session user sharing request
     * @return Unit
     */
    @Suppress("LocalVariableName")
    public suspend fun updateSessionUserSharing(id: String, updateSessionUserSharingRequest:
            UpdateSessionUserSharingRequest): HttpResponse<Unit> {

        val _query = mutableMapOf<String, Any?>()
        val _headers = mutableMapOf<String, String>()
        val _body = updateSessionUserSharingRequest
        // The id is encoded before substitution, so characters such as '/' or '?' in it cannot
        // change the path or add a query. The match on "{id}" is case-sensitive.
        val _path = "/v1/sessions/{id}/share/users".replace("{id}", encodePathParam(encodeHttpParam(id)), false)
        val _method = HttpMethod.parse("PATCH")

        val _client = httpClient

        val _response = _client.request {
            this.method = _method
            // The URL is built from baseUrl, the filled-in path and an always-empty query map.
            this.url { buildRequestUrlUnsafe(baseUrl, _path, _query) }

            setHeadersAndRequestBody(this, _method, _headers, _body, typeInfo<UpdateSessionUserSharingRequest>())
                // This records the unfilled template with apiPathPrefix in front, so every session
                // id maps to the same key. The actual URL, built above from baseUrl, does not use
                // apiPathPrefix.
                attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/users")
                // This names the auth scheme this request needs. Other request setup reads it from
                // the request attributes.
                attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.let { HttpResponse<Unit>(it, TypedBodyProvider(typeInfo<Unit>())) }

        return _response
    }

    /**
     * Update session user sharing
     *
     * @param id The session ID
     * @param buildRequest Builds the update session user sharing request
     * @return Unit
     */
    @Suppress("LocalVariableName")
    public suspend fun updateSessionUserSharing(id: String, buildRequest: UpdateSessionUserSharingRequest.Builder.()
            -> Unit): HttpResponse<Unit> = updateSessionUserSharing(id, UpdateSessionUserSharingRequest(buildRequest))

    /**
     * Warm up snapshot
     *
     * @param warmupSnapshotRequest Warm up snapshot request
     * @return WarmupSnapshotResponse
     */
    @Suppress("LocalVariableName")
    public suspend fun warmupSnapshot(warmupSnapshotRequest: WarmupSnapshotRequest): HttpResponse<WarmupSnapshotResponse> {

        val _query = mutableMapOf<String, Any?>()
        val _headers = mutableMapOf<String, String>()
        val _body = warmupSnapshotRequest
        val _path = "/sessions/warmup"
        val _method = HttpMethod.parse("POST")

        val _client = httpClient

        val _response = _client.request {
            this.method = _method
            this.url { buildRequestUrlUnsafe(baseUrl, _path, _query) }

            setHeadersAndRequestBody(this, _method, _headers, _body, typeInfo<WarmupSnapshotRequest>())
                // As with sharing, the template key is apiPathPrefix plus the literal path.
                attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/warmup")
                attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.let { HttpResponse<WarmupSnapshotResponse>(it, TypedBodyProvider(typeInfo<WarmupSnapshotResponse>())) }

        return _response
    }

    /**
     * Warm up snapshot
     *
     * @param buildRequest Builds the warm up snapshot request
     * @return WarmupSnapshotResponse
     */
    @Suppress("LocalVariableName")
    public suspend fun warmupSnapshot(buildRequest: WarmupSnapshotRequest.Builder.() -> Unit):
            HttpResponse<WarmupSnapshotResponse> = warmupSnapshot(WarmupSnapshotRequest(buildRequest))

    /**
     * The client is closed only when this instance manages it. A client passed in from outside
     * stays open and must be closed by its owner.
     */
    override fun close() {
        if (managesClient) {
            httpClient.close()
        }
    }
}
