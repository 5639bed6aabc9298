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
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.appendEncodedPathSegments
import io.ktor.util.reflect.typeInfo

class SessionsApi(
  private val apiPathPrefix: String,
  private val httpClient: HttpClient,
) : ApiClientMarker {
  suspend fun deleteSession(id: String): HttpResponse<Unit> {
    val localBody: io.ktor.client.utils.EmptyContent = io.ktor.client.utils.EmptyContent
    val localVariableQuery = mutableMapOf<String, List<String>>()
    val localVariableHeaders = mutableMapOf<String, String>()
    // The id is encoded before it replaces {id}, so the raw value is never spliced into the path
    // as-is.
    val localVariablePath = "/sessions/{id}".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
    val localVariableMethod = io.ktor.http.HttpMethod.parse("DELETE")
    val localVariableRequestBuilder = HttpRequestBuilder()
    localVariableRequestBuilder.method = localVariableMethod
    localVariableRequestBuilder.url {
      // appendEncodedPathSegments splits on '/' and does not encode again, so the already encoded
      // id is not encoded twice.
      appendEncodedPathSegments(apiPathPrefix + localVariablePath)
      // The query map is empty here, so no parameters are added.
      localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
    }
    localVariableRequestBuilder.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localBody)
    // Stores the unexpanded template, e.g. "<prefix>/sessions/{id}", so every session id yields
    // the same value here.
    localVariableRequestBuilder.attributes.put(requestPathTemplateKey, "${apiPathPrefix}/sessions/{id}")
    // Names "bearerJwt" as the auth scheme this request requires.
    localVariableRequestBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
    val localVariableResponse = HttpStatement(localVariableRequestBuilder, httpClient).execute()
    // The body is typed as Unit, and this method does not read it.
    return HttpResponse(
      localVariableResponse,
      TypedBodyProvider<Unit>(typeInfo<Unit>()),
    )
  }

  suspend fun deleteSessionAttachment(id: String, name: String): HttpResponse<Unit> {
    val localBody: io.ktor.client.utils.EmptyContent = io.ktor.client.utils.EmptyContent
    val localVariableQuery = mutableMapOf<String, List<String>>()
    // name is a non-null String, so the query always carries exactly one "name" value.
    name?.let { localVariableQuery["name"] = listOf(encodeHttpParam(it, defaultKotlinxJson)) }
    val localVariableHeaders = mutableMapOf<String, String>()
    val localVariablePath = "/sessions/{id}/attachments".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
    val localVariableMethod = io.ktor.http.HttpMethod.parse("DELETE")
    val localVariableRequestBuilder = HttpRequestBuilder()
    localVariableRequestBuilder.method = localVariableMethod
    localVariableRequestBuilder.url {
      appendEncodedPathSegments(apiPathPrefix + localVariablePath)
      localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
    }
    localVariableRequestBuilder.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localBody)
    localVariableRequestBuilder.attributes.put(requestPathTemplateKey, "${apiPathPrefix}/sessions/{id}/attachments")
    localVariableRequestBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
    val localVariableResponse = HttpStatement(localVariableRequestBuilder, httpClient).execute()
    return HttpResponse(
      localVariableResponse,
      TypedBodyProvider<Unit>(typeInfo<Unit>()),
    )
  }

  /**
   * Companion providing custom configuration for SessionsApi instantiation
   */
  companion object : ApiClientConfig<SessionsApi> {
    override val audience: String = "https://api.sessions.example/v1beta"

    override val gatewayPrefix: String = "/cloud-svc-api"

    override fun build(
      serverUrl: String,
      appendGatewayPrefix: Boolean,
      block: ApiClientBuilder.() -> Unit,
    ): SessionsApi {
      // gatewayPrefix is passed alongside the appendGatewayPrefix flag rather than being joined to
      // serverUrl here.
      val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
      // The caller's block runs before build(), so its settings are in place when the client is
      // created.
      block(builder)
      return builder.build()
    }
  }
}
