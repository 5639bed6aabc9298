/*
 * Wraps three debug HTTP endpoints keyed by an id: a POST that downloads a session logs archive as
 * a byte Source, and two GETs that return session and verification-environment debug data. Each
 * call encodes the id into a path, builds a Ktor request against baseUrl and tags it with the
 * unexpanded path template and the "bearerJwt" auth scheme. It then executes the request and wraps
 * the response with a typed body provider. Instances come from the companion's build, which runs
 * the caller's block on a Builder and then splits the server URL and gateway prefix into baseUrl
 * and apiPathPrefix.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.json.defaultKotlinxJson

import com.jetbrains.jcp.agent.spawner.debug.mpp.model.CollectLogsArchiveRequest
import com.jetbrains.jcp.agent.spawner.debug.mpp.model.SessionDebugData
import com.jetbrains.jcp.agent.spawner.debug.mpp.model.VerificationEnvironmentDebugData

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

import kotlinx.io.Source

public class DebugApi(
  baseUrl: String,
  apiPathPrefix: String,
  httpClient: HttpClient,
  managesClient: Boolean,
) : ApiClientMarker {
  private val baseUrl: String

  private val apiPathPrefix: String

  private val httpClient: HttpClient

  /**
   * Decides whether close shuts down httpClient; when false, the client is left open for whoever
   * supplied it.
   */
  private val managesClient: Boolean

  init {
    this.baseUrl = baseUrl
    this.apiPathPrefix = apiPathPrefix
    this.httpClient = httpClient
    this.managesClient = managesClient
  }

  @Suppress("BooleanMethodIsAlwaysInverted", "ComplexCondition", "ComplexMethod")
  public suspend fun downloadSessionLogsArchive(id: String, collectLogsArchiveRequest:
      CollectLogsArchiveRequest? = null): HttpResponse<Source> {
    // The id is serialized as a String with the default kotlinx JSON, then path-encoded, and only
    // then substituted for the {id} placeholder.
    val urlPath =
        "/debug/{id}/logs/archive".replace("{"+"id"+"}",
        encodePathParam(encodeHttpParam(id, kotlinx.serialization.serializer<String>(),
        defaultKotlinxJson)))
    // POST is parsed here, unlike the GET methods below, because this endpoint carries a request
    // body.
    val httpMethod = HttpMethod.parse("POST")
    val queryParams = mutableMapOf<String, List<String>>()
    @Suppress("UNUSED_VARIABLE")
    val headerParams = mutableMapOf<String, String>()
    val builder = HttpRequestBuilder().apply {
      this.method = httpMethod
      url {
          buildRequestUrlUnsafe(baseUrl, urlPath, queryParams)
      }
      // The nullable type info matches the parameter's null default, so a call without a request
      // body still goes through the same body setter.
      setHeadersAndRequestBody(httpMethod, headerParams, collectLogsArchiveRequest,
          typeInfo<CollectLogsArchiveRequest?>())
      // Unlike urlPath, this attribute keeps {id} unexpanded and adds apiPathPrefix in front, so
      // every call to this endpoint carries the same template whatever the id.
      attributes.put(requestPathTemplateKey,
          "${this@DebugApi.apiPathPrefix}/debug/{id}/logs/archive")
      // Marks the request as needing the bearerJwt scheme; all three endpoints require it.
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    // The request is executed here, but the body is not read; a TypedBodyProvider for Source is
    // handed over with the raw response instead.
    return HttpResponse<Source>(HttpStatement(builder, httpClient).execute(), TypedBodyProvider(typeInfo<Source>()))
  }

  @Suppress("BooleanMethodIsAlwaysInverted", "ComplexCondition", "ComplexMethod")
  public suspend fun downloadSessionLogsArchive(id: String, buildRequest: (CollectLogsArchiveRequest.Builder.() -> Unit)): HttpResponse<Source> = downloadSessionLogsArchive(id, CollectLogsArchiveRequest(buildRequest))

  @Suppress("BooleanMethodIsAlwaysInverted", "ComplexCondition", "ComplexMethod")
  public suspend fun getSessionDebugData(id: String): HttpResponse<SessionDebugData> {
    val urlPath = "/debug/{id}".replace("{"+"id"+"}", encodePathParam(encodeHttpParam(id,
        kotlinx.serialization.serializer<String>(), defaultKotlinxJson)))
    val httpMethod = HttpMethod.parse("GET")
    val queryParams = mutableMapOf<String, List<String>>()
    @Suppress("UNUSED_VARIABLE")
    val headerParams = mutableMapOf<String, String>()
    val builder = HttpRequestBuilder().apply {
      this.method = httpMethod
      url {
          buildRequestUrlUnsafe(baseUrl, urlPath, queryParams)
      }
      // A GET request sends EmptyContent rather than a serialized body.
      setHeadersAndRequestBody(httpMethod, headerParams, EmptyContent)
      attributes.put(requestPathTemplateKey,
          "${this@DebugApi.apiPathPrefix}/debug/{id}")
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    return HttpResponse<SessionDebugData>(HttpStatement(builder, httpClient).execute(), TypedBodyProvider(typeInfo<SessionDebugData>()))
  }

  @Suppress("BooleanMethodIsAlwaysInverted", "ComplexCondition", "ComplexMethod")
  public suspend fun getVerificationEnvironmentDebugData(id: String): HttpResponse<VerificationEnvironmentDebugData> {
    // The encoding is the same as in the other methods; only the template string differs.
    val urlPath =
        "/debug/verification-envs/{id}".replace("{"+"id"+"}",
        encodePathParam(encodeHttpParam(id, kotlinx.serialization.serializer<String>(),
        defaultKotlinxJson)))
    val httpMethod = HttpMethod.parse("GET")
    val queryParams = mutableMapOf<String, List<String>>()
    @Suppress("UNUSED_VARIABLE")
    val headerParams = mutableMapOf<String, String>()
    val builder = HttpRequestBuilder().apply {
      this.method = httpMethod
      url {
          buildRequestUrlUnsafe(baseUrl, urlPath, queryParams)
      }
      setHeadersAndRequestBody(httpMethod, headerParams, EmptyContent)
      attributes.put(requestPathTemplateKey,
          "${this@DebugApi.apiPathPrefix}/debug/verification-envs/{id}")
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    return HttpResponse<VerificationEnvironmentDebugData>(HttpStatement(builder, httpClient).execute(), TypedBodyProvider(typeInfo<VerificationEnvironmentDebugData>()))
  }

  /**
   * When managesClient is false, close does nothing.
   */
  public override fun close() {
    if (managesClient) {
      httpClient.close()
    }
  }

  /**
   * Collects the settings the caller's block may set; credentials, engine and client config all
   * start as null.
   */
  public class Builder(
    override val serverUrl: String,
    private val gatewayPrefix: String,
    private val appendGatewayPrefix: Boolean,
  ) : ApiClientBuilder {
    public override var credentials: Map<String, Authentication>? = null

    public override var httpClientEngine: HttpClientEngine? = null

    public override var httpClientConfig: (HttpClientConfig<*>.() -> Unit)? = null

    @Suppress("KotlinConstantConditions")
    internal fun build(): DebugApi {
      // takeIf yields null when appendGatewayPrefix is false, and orEmpty turns that null into "".
      // For example, with appendGatewayPrefix true, a client built through the companion hands
      // "/agent-spawner" to prepareUrl; with it false, prepareUrl gets "".
      val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl,
          gatewayPrefix.takeIf { appendGatewayPrefix }.orEmpty())
      // The client is created here and marked as managed, so close on the result releases it.
      return DebugApi(baseUrl, apiPathPrefix, httpClient = createHttpClient(), managesClient = true)
    }
  }

  public companion object : ApiClientConfig<DebugApi> {
    public override val audience: String = "jcp-agent-spawner"

    public override val gatewayPrefix: String = "/agent-spawner"

    /**
     * Passes the companion's own gatewayPrefix, so every client built this way starts from
     * "/agent-spawner" as its candidate prefix.
     */
    public override fun build(
      serverUrl: String,
      appendGatewayPrefix: Boolean,
      block: (ApiClientBuilder.() -> Unit),
    ): DebugApi = Builder(serverUrl,
        gatewayPrefix, appendGatewayPrefix).apply(block).build()
  }
}
