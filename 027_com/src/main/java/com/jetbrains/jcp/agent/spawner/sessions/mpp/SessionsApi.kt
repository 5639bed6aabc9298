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
import cloud.ellaza.sdk.json.getDefaultKotlinxJson

import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AddSessionAttachmentsRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AddSessionAttachmentsResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer

/**
 * Client for the session endpoints; each call builds its URL from baseUrl, then apiPathPrefix,
 * then the endpoint path.
 */
public class SessionsApi(
  private val baseUrl: String,
  private val apiPathPrefix: String,
  private val httpClient: HttpClient,
  private val managesClient: Boolean) : ApiClientMarker {
  public companion object: ApiClientConfig<SessionsApi> {
    override val audience: String = "jcp-agent-spawner"

    override val gatewayPrefix: String = "/agent-spawner"

    public override fun build(
      serverUrl: String,
      appendGatewayPrefix: Boolean,
      block: ApiClientBuilder.() -> Unit): SessionsApi {
      val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
      // The caller's block runs before build(), so every setting it makes applies to the returned
      // client.
      builder.block()
      return builder.build()
    }
  }

  public suspend fun addSessionAttachments(id: String,
      addSessionAttachmentsRequest: AddSessionAttachmentsRequest):
      HttpResponse<AddSessionAttachmentsResponse> {
    val localVariableBody = addSessionAttachmentsRequest
    val localVariableQuery: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
    val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
    val json = getDefaultKotlinxJson()
    // appendEncodedPathSegments treats its input as already encoded, so the id must be encoded
    // here; otherwise reserved characters in it would change the path.
    val localVariablePath = "/sessions/{id}/attachments".replace("{" + "id" + "}",
        encodePathParam(encodeHttpParam(id, json.serializersModule.serializer<String>(), json)))
    val localVariableMethod = HttpMethod.parse("POST")
    val response = httpClient.request {
      method = localVariableMethod
      url {
        takeFrom(baseUrl)
        // Prefix and path are joined as one string, e.g. "/v1" + "/sessions/abc/attachments" gives
        // "/v1/sessions/abc/attachments".
        appendEncodedPathSegments(apiPathPrefix + localVariablePath)
        // The query map is empty here, so this adds nothing; null values would be skipped rather
        // than sent.
        localVariableQuery.forEach { (key, value) ->
          if (value != null) parameters.append(key, value.toString())
        }
      }
      setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody,
          typeInfo<AddSessionAttachmentsRequest>())
      // Records the path with {id} left unfilled, so this value is the same for every session id.
      attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/attachments")
      // Marks this request as needing the "bearerJwt" auth scheme.
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    return HttpResponse(response, TypedBodyProvider<AddSessionAttachmentsResponse>(typeInfo<AddSessionAttachmentsResponse>()))
  }

  /**
   * Builds the request with the given builder block, then delegates to the overload above.
   */
  public suspend fun addSessionAttachments(
    id: String,
    buildRequest: AddSessionAttachmentsRequest.Builder.() -> Unit): HttpResponse<AddSessionAttachmentsResponse> = addSessionAttachments(id, AddSessionAttachmentsRequest(buildRequest))

  public suspend fun archiveSession(id: String): HttpResponse<Unit> {
    // PUT is sent with no request body.
    val localVariableBody = EmptyContent
    val localVariableQuery: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
    val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
    val json = getDefaultKotlinxJson()
    val localVariablePath = "/sessions/{id}/archive".replace("{" + "id" + "}",
        encodePathParam(encodeHttpParam(id, json.serializersModule.serializer<String>(), json)))
    val localVariableMethod = HttpMethod.parse("PUT")
    val response = httpClient.request {
      method = localVariableMethod
      url {
        takeFrom(baseUrl)
        appendEncodedPathSegments(apiPathPrefix + localVariablePath)
        localVariableQuery.forEach { (key, value) ->
          if (value != null) parameters.append(key, value.toString())
        }
      }
      setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
      attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/archive")
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    return HttpResponse(response, TypedBodyProvider<Unit>(typeInfo<Unit>()))
  }

}
