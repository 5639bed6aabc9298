package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsListV2
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.util.reflect.typeInfo

public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient) :
    ApiClientMarker {
        public companion object: ApiClientConfig<SessionsApi> {
        override val gatewayPrefix = ""
        override val audience = ""
        override fun build(serverUrl: String, appendGatewayPrefix: Boolean, block: ApiClientBuilder.() -> Unit): SessionsApi {
            val builder = SessionsApi.Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block)
            return builder.build()
        }
    }
    public suspend fun searchSessionsByNameV2(q: kotlin.String, caseSensitive: kotlin.Boolean? = null, cursor: kotlin.String? = null, limit: kotlin.Int? = null): HttpResponse<SessionsListV2> {
      // A GET search carries no request body.
      val localVariableBody = EmptyContent
      val localVariableQuery = mutableMapOf<String, List<String>>().apply {
        // Null optional parameters are left out of the query entirely. q is non-nullable, so it is
        // always sent.
        q?.let { put("q", listOf(encodeHttpParam(it))) }
        caseSensitive?.let { put("caseSensitive", listOf(encodeHttpParam(it))) }
        cursor?.let { put("cursor", listOf(encodeHttpParam(it))) }
        limit?.let { put("limit", listOf(encodeHttpParam(it))) }
      }
      val localVariableHeaders = mutableMapOf<String, String>()
      val localVariablePath = "/v2/sessions/search"
      val localVariableMethod = HttpMethod.parse("GET")

      val response = httpClient.request {
          method = localVariableMethod
          // Resolve the endpoint path below the API prefix and attach the encoded query parameters
          url {
              // The joined prefix and path are appended without re-encoding, so apiPathPrefix must
              // already be URL-encoded.
              appendEncodedPathSegments(apiPathPrefix + localVariablePath)
              localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
          }
          setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
          // Records the path template rather than the final URL, so it stays fixed whatever the
          // query holds.
          attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions/search")
          // Flags this request as needing the bearerJwt auth scheme before it is sent.
          attributes.put(requiredAuthKey, listOf("bearerJwt"))
      }

      // typeInfo keeps the SessionsListV2 type at runtime so the body can later be read as that
      // type.
      val provider: BodyProvider = TypedBodyProvider<SessionsListV2>(typeInfo<SessionsListV2>())
      return HttpResponse(response, provider)
    }
}
