/*
 * A suspend HTTP client for a session service: it creates, launches, clones, lists, searches,
 * shares, renames, archives and deletes sessions, and reads their history, artifacts, ports,
 * status and RPC details. Each request method fills a path template with encoded parameters,
 * gathers any optional query values, and sends the request through the one shared Ktor httpClient.
 * Every request also records two attributes: the unexpanded path template with apiPathPrefix, and
 * the auth scheme list "bearerJwt". The raw response comes back wrapped in the SDK HttpResponse
 * with a body provider for the expected type. Overloads that take a builder lambda first build the
 * request model and then call the typed overload. Instances come from the companion build, which
 * runs the caller's block on a Builder, splits the server URL with prepareUrl and creates a client
 * that close() later releases.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.auth.RequiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.RequestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodePathParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.http.runtime.client.infrastructure.wrap
import cloud.ellaza.sdk.json.defaultKotlinxJson
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AddSessionAttachmentsRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AddSessionAttachmentsResponse
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.AgentStatus
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ArtifactDownload
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ArtifactInfo
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CloneSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CreateDraftSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.CreateDraftSessionRequestV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.FetchRpcResponse
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.LaunchAgentRequestV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.OwnerEntity
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RenameSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ResumeSessionRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RpcConnection
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.Session
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionHistorySlice
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionProjectSharing
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionUserSharing
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsList
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsListV2
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.UpdateSessionProjectSharingRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.UpdateSessionUserSharingRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.WarmupSnapshotRequest
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.WarmupSnapshotResponse
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.appendPathSegments
import io.ktor.http.encodedPath
import io.ktor.http.path
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo
import kotlin.reflect.typeOf
import kotlinx.serialization.serializer

/**
 * A client for the session endpoints, holding four values for its whole life. baseUrl and
 * apiPathPrefix are the two parts prepareUrl returns when the instance comes from Builder.
 * httpClient sends every request, so all calls on one instance share its engine, configuration and
 * plugins. managesClient decides whether close() also closes httpClient. Methods differ in how
 * they form the URL: some start from baseUrl, some set or append apiPathPrefix plus the path, and
 * some go through buildRequestUrlUnsafe. Check the method itself before changing how its URL is
 * formed.
 */
public class SessionsApi(
  public val baseUrl: String,
  public val apiPathPrefix: String,
  val httpClient: HttpClient,
  val managesClient: Boolean,
) : ApiClientMarker {
  /**
   * The companion is the ApiClientConfig factory, so callers build an instance with
   * SessionsApi.build(...) rather than calling the constructor with a ready client.
   */
  public companion object: ApiClientConfig<SessionsApi> {
    override val audience: String = "jcp-agent-spawner"

    /**
     * Used only when build is called with appendGatewayPrefix = true. Builder then passes it to
     * prepareUrl, and otherwise passes an empty string in its place.
     */
    override val gatewayPrefix: String = "/agent-spawner"

    /**
     * Creates a Builder from serverUrl, the gateway prefix and the flag, runs the caller's
     * configuration block on it, and returns the configured SessionsApi. The instance it returns
     * owns its client, so the caller should close() it when done.
     */
    public override fun build(
      serverUrl: String,
      appendGatewayPrefix: Boolean,
      block: ApiClientBuilder.() -> Unit): SessionsApi {
      val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
      // The block must run before build(), because build() creates the HTTP client. Settings made
      // on the builder after that call would not reach this instance.
      builder.block()
      return builder.build()
    }
  }

  /**
   * POST to /sessions/{id}/attachments with the request model as the typed body. The id is first
   * serialised by encodeHttpParam with the String serializer of defaultKotlinxJson, and
   * encodePathParam then escapes the result for use in a path. That encoded text replaces "{id}"
   * in the template.
   */
  public suspend fun addSessionAttachments(id: String,
      addSessionAttachmentsRequest: AddSessionAttachmentsRequest):
      HttpResponse<AddSessionAttachmentsResponse> {
    val localVariableBody = addSessionAttachmentsRequest
    val localVariableQuery: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
    val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
    val json = defaultKotlinxJson
    // The pattern "{" + "id" + "}" is the literal "{id}", so only that placeholder is replaced. A
    // template with no such placeholder would be left unchanged.
    val localVariablePath = "/sessions/{id}/attachments".replace("{" + "id" + "}",
        encodePathParam(encodeHttpParam(id, json.serializersModule.serializer<String>(), json)))
    val localVariableMethod = HttpMethod.parse("POST")
    // httpClient.request sends the request at once and suspends until a response arrives. The
    // lambda only configures the request builder.
    val response = httpClient.request {
      method = localVariableMethod
      url {
        // Host and scheme come from baseUrl. The encoded path is then appended with
        // appendEncodedPathSegments, which splits it on '/' and keeps the escapes from
        // encodePathParam instead of encoding them a second time.
        takeFrom(baseUrl)
        appendEncodedPathSegments(apiPathPrefix + localVariablePath)
        // The query map is created empty in this method, so the loop adds nothing. Entries with a
        // null value would be skipped rather than sent as the text "null".
        localVariableQuery.forEach { (key, value) ->
          if (value != null) parameters.append(key, value.toString())
        }
      }
      // The explicit typeInfo tells setHeadersAndRequestBody the declared type of the body, so it
      // is serialised as AddSessionAttachmentsRequest.
      setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody,
          typeInfo<AddSessionAttachmentsRequest>())
      // Stores the template, including apiPathPrefix, rather than the concrete path. That way
      // every id yields the same key, for example "<prefix>/sessions/{id}/attachments".
      attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/attachments")
      attributes.put(requiredAuthKey, listOf("bearerJwt"))
    }
    // The body is not read here. The wrapper pairs the raw response with a TypedBodyProvider for
    // AddSessionAttachmentsResponse, so decoding happens when the caller asks for the body.
    return HttpResponse(response, TypedBodyProvider<AddSessionAttachmentsResponse>(typeInfo<AddSessionAttachmentsResponse>()))
  }

  /**
   * Builds AddSessionAttachmentsRequest from the caller's builder lambda, then sends it through
   * the typed overload with the same id.
   */
  public suspend fun addSessionAttachments(
    id: String,
    buildRequest: AddSessionAttachmentsRequest.Builder.() -> Unit): HttpResponse<AddSessionAttachmentsResponse> = addSessionAttachments(id, AddSessionAttachmentsRequest(buildRequest))

  /**
   * PUT to /sessions/{id}/archive with no body. The id is serialised and path-escaped the same way
   * as in addSessionAttachments.
   */
  public suspend fun archiveSession(id: String): HttpResponse<Unit> {
    // EmptyContent stands for no request body. For that reason the setHeadersAndRequestBody call
    // further down passes no typeInfo.
    val localVariableBody = EmptyContent
    val localVariableQuery: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
    val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
    val json = defaultKotlinxJson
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
    // Unit as the body type: callers learn the outcome from the response status, and no payload is
    // expected.
    return HttpResponse(response, TypedBodyProvider<Unit>(typeInfo<Unit>()))
  }

    /**
     * Endpoint: POST /v2/sessions/{sourceSessionId}/clone
     */
    @Suppress("UNCHECKED_CAST")
    public suspend fun cloneSession(sourceSessionId: kotlin.String, cloneSessionRequest: CloneSessionRequest): HttpResponse<SessionV2> {
        // POST to /v2/sessions/{sourceSessionId}/clone. The response body is expected to be a
        // SessionV2.
        val localVariableBody = cloneSessionRequest
        val localVariableQuery = mutableMapOf<String, Any>()
        val localVariableHeaders = mutableMapOf<String, Any>()
        // This encodeHttpParam call takes only the value and the Json instance, unlike the calls
        // elsewhere in the file that also pass a serializer. The result is path-escaped and
        // replaces "{sourceSessionId}".
        val localVariablePath = "/v2/sessions/{sourceSessionId}/clone"
            .replace("{sourceSessionId}", encodePathParam(encodeHttpParam(sourceSessionId, defaultKotlinxJson)))
        
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse: io.ktor.client.statement.HttpResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // The URL is formed by buildRequestUrlUnsafe from baseUrl, the expanded path and
                // the query map, which is empty here.
                buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
            }
            
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<CloneSessionRequest>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions/{sourceSessionId}/clone")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(
            localVariableResponse,
            TypedBodyProvider(typeInfo<SessionV2>())
        )
    }

    /**
     * Builds CloneSessionRequest from the lambda and delegates to the typed overload for the same
     * source session.
     */
    public suspend fun cloneSession(sourceSessionId: kotlin.String, buildRequest: CloneSessionRequest.Builder.() -> kotlin.Unit): HttpResponse<SessionV2> {
        return cloneSession(sourceSessionId, CloneSessionRequest(buildRequest))
    }

    /**
     * Endpoint: POST /sessions/draft
     */
    @Suppress("UNCHECKED_CAST")
    public suspend fun createDraftSession(createDraftSessionRequest: CreateDraftSessionRequest): HttpResponse<Session> {
        // POST to /sessions/draft with a CreateDraftSessionRequest body. The response body is
        // expected to be a Session.
        val localVariableBody = createDraftSessionRequest
        val localVariableQuery = mutableMapOf<String, Any>()
        val localVariableHeaders = mutableMapOf<String, Any>()
        val localVariablePath = "/sessions/draft"
        
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse: io.ktor.client.statement.HttpResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // Calls the private helper createDraftSessionUrl on the enclosing request builder.
                // That helper runs the builder's url block again and hands baseUrl, the path and
                // the empty query to buildRequestUrlUnsafe.
                createDraftSessionUrl(this@SessionsApi, localVariablePath, localVariableQuery)
            }
            
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<CreateDraftSessionRequest>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/draft")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(
            localVariableResponse,
            TypedBodyProvider(typeInfo<Session>())
        )
    }

    /**
     * Builds the draft request from the lambda and forwards it to the typed overload.
     */
    public suspend fun createDraftSession(buildRequest: CreateDraftSessionRequest.Builder.() -> kotlin.Unit): HttpResponse<Session> {
        return createDraftSession(CreateDraftSessionRequest(buildRequest))
    }

    /**
     * POST to /v2/sessions/draft with a CreateDraftSessionRequestV2 body. The response body is
     * expected to be a SessionV2.
     */
    public suspend fun createDraftSessionV2(createDraftSessionRequestV2: CreateDraftSessionRequestV2): HttpResponse<SessionV2> {

        val localVariableBody = createDraftSessionRequestV2

        val localVariableQuery = mutableMapOf<String, Any?>()
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariablePath = "/v2/sessions/draft"
        val localVariableMethod = HttpMethod.parse("POST")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            this.url {
                // appendPathSegments receives apiPathPrefix and the path as two strings. It splits
                // each on '/' and encodes the pieces as it appends them, and baseUrl is not read
                // in this block.
                appendPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, value) -> if (value != null) parameters.append(key, value.toString()) }
            }
            // No typeInfo is passed here, so setHeadersAndRequestBody receives only the body
            // object, with no declared type.
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // Template path and required auth schemes are read by the client plugins
            this.attributes.put(requestPathTemplateKey, "$apiPathPrefix/v2/sessions/draft")
            this.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(localVariableResponse, TypedBodyProvider<SessionV2>(typeInfo<SessionV2>()))
    }

    /**
     * Expression-bodied overload: builds CreateDraftSessionRequestV2 from the lambda and sends it.
     */
    public suspend fun createDraftSessionV2(buildRequest: CreateDraftSessionRequestV2.Builder.() -> Unit): HttpResponse<SessionV2> = createDraftSessionV2(CreateDraftSessionRequestV2(buildRequest))

    /**
     * POST to /sessions with a LaunchAgentRequest body. The response body is expected to be a
     * Session.
     */
    public suspend fun createSession(launchAgentRequest: LaunchAgentRequest): HttpResponse<Session> {

        val localVariableBody = launchAgentRequest

        val localVariableQuery = mutableMapOf<String, Any?>()
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariablePath = "/sessions"
        val localVariableMethod = HttpMethod.parse("POST")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            this.url {
                // Same URL assembly as createDraftSessionV2: the prefix and the path are split on
                // '/' and appended as encoded segments.
                appendPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, value) -> if (value != null) parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // Template path and required auth schemes are read by the client plugins
            this.attributes.put(requestPathTemplateKey, "$apiPathPrefix/sessions")
            this.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(localVariableResponse, TypedBodyProvider<Session>(typeInfo<Session>()))
    }

    /**
     * Builds LaunchAgentRequest from the lambda and calls the typed createSession.
     */
    public suspend fun createSession(buildRequest: LaunchAgentRequest.Builder.() -> Unit): HttpResponse<Session> = createSession(LaunchAgentRequest(buildRequest))

    /**
     * Creates a new session by PUT'ing it under the given id
     *
     * @return Session
     */
    public suspend fun createSessionWithId(
        id: String,
        launchAgentRequest: LaunchAgentRequest,
    ): HttpResponse<Session> {
        // PUT to /sessions/{id}, so the caller chooses the id instead of receiving one the server
        // picked. The request model is sent as a typed LaunchAgentRequest body.
        val localVariableBody = launchAgentRequest
        // The query map holds a list of values per key, so the loop below uses appendAll. The map
        // is empty in this method.
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()

        // This encodeHttpParam call takes only the id. The result is path-escaped before it
        // replaces "{id}".
        val localVariablePath = "/sessions/{id}".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("PUT")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                // Setting encodedPath replaces the whole path of the builder with prefix plus
                // path, rather than adding to it. The text is used as already-encoded, so the
                // escapes made by encodePathParam are kept.
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(
                localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<LaunchAgentRequest>()
            )
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(response, TypedBodyProvider(typeInfo<Session>()))
    }

    /**
     * Creates a new session by PUT'ing it under the given id
     *
     * @return Session
     */
    public suspend fun createSessionWithId(
        id: String,
        buildRequest: LaunchAgentRequest.Builder.() -> Unit,
    ): HttpResponse<Session> = this.createSessionWithId(id, LaunchAgentRequest(buildRequest))

    /**
     * POST to /v2/sessions with a typed LaunchAgentRequestV2 body. The URL is built the same way
     * as in createSessionWithId, and the response body is expected to be a SessionV2.
     */
    public suspend fun createSessionV2(
        launchAgentRequestV2: LaunchAgentRequestV2,
    ): HttpResponse<SessionV2> {
        val localVariableBody = launchAgentRequestV2
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()

        val localVariablePath = "/v2/sessions"
        val localVariableMethod = HttpMethod.parse("POST")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                // Overwrites the path with the prefix and the fixed "/v2/sessions". No path
                // parameters are involved.
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(
                localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<LaunchAgentRequestV2>()
            )
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }

        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionV2>()))
    }

    /**
     * Builds LaunchAgentRequestV2 from the lambda and calls the typed createSessionV2.
     */
    public suspend fun createSessionV2(
        buildRequest: LaunchAgentRequestV2.Builder.() -> Unit,
    ): HttpResponse<SessionV2> = this.createSessionV2(LaunchAgentRequestV2(buildRequest))

  /**
   * DELETE /sessions/{id} with no body. Unlike most methods, it fills a standalone
   * HttpRequestBuilder first and then sends it through HttpStatement.
   */
  suspend fun deleteSession(id: String): HttpResponse<Unit> {
    val localBody: io.ktor.client.utils.EmptyContent = io.ktor.client.utils.EmptyContent
    val localVariableQuery = mutableMapOf<String, List<String>>()
    val localVariableHeaders = mutableMapOf<String, String>()
    val localVariablePath = "/sessions/{id}".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
    val localVariableMethod = io.ktor.http.HttpMethod.parse("DELETE")
    // Every setting, including method, URL, body and attributes, must be on this builder before
    // execute() below runs. Anything changed after that call is not part of the request.
    val localVariableRequestBuilder = HttpRequestBuilder()
    localVariableRequestBuilder.method = localVariableMethod
    localVariableRequestBuilder.url {
      // Appends prefix plus the escaped path as encoded segments. baseUrl is not set on this
      // builder.
      appendEncodedPathSegments(apiPathPrefix + localVariablePath)
      localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
    }
    localVariableRequestBuilder.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localBody)
    localVariableRequestBuilder.attributes.put(requestPathTemplateKey, "${apiPathPrefix}/sessions/{id}")
    localVariableRequestBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
    // HttpStatement ties the prepared builder to httpClient, and execute() sends it and suspends
    // until the response arrives.
    val localVariableResponse = HttpStatement(localVariableRequestBuilder, httpClient).execute()
    return HttpResponse(
      localVariableResponse,
      TypedBodyProvider<Unit>(typeInfo<Unit>()),
    )
  }

  /**
   * DELETE /sessions/{id}/attachments, with the attachment named in the "name" query parameter.
   * The request is built and sent the same way as in deleteSession.
   */
  suspend fun deleteSessionAttachment(id: String, name: String): HttpResponse<Unit> {
    val localBody: io.ktor.client.utils.EmptyContent = io.ktor.client.utils.EmptyContent
    val localVariableQuery = mutableMapOf<String, List<String>>()
    // name has a non-null type, so this block runs on every call and the query always carries
    // exactly one "name" value. That value is the output of encodeHttpParam.
    name?.let { localVariableQuery["name"] = listOf(encodeHttpParam(it, defaultKotlinxJson)) }
    val localVariableHeaders = mutableMapOf<String, String>()
    val localVariablePath = "/sessions/{id}/attachments".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
    val localVariableMethod = io.ktor.http.HttpMethod.parse("DELETE")
    val localVariableRequestBuilder = HttpRequestBuilder()
    localVariableRequestBuilder.method = localVariableMethod
    localVariableRequestBuilder.url {
      appendEncodedPathSegments(apiPathPrefix + localVariablePath)
      // parameters.appendAll adds each key with its list of values. Here that means only "name",
      // with its single entry.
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
     * Downloads artifacts of a session.
     * @param name Artifact name
     */
    suspend fun downloadSessionArtifact(id: String, name: String): HttpResponse<ArtifactDownload> {
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        // name has a non-null type, so the query always contains "name", serialised with the
        // String serializer of defaultKotlinxJson.
        name?.let {
            localVariableQuery["name"] = listOf(encodeHttpParam(it, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson))
        }
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/sessions/{id}/artifacts/download".replace("{id}",
            encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val response = httpClient.request {
            this.method = localVariableMethod
            url {
                // URLBuilder.path sets the path from the given components, replacing any path
                // already on the builder. The prefix and the escaped path therefore become the
                // full path.
                path(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/artifacts/download")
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
            // typeInfo<List<String>> makes the body serialise as a list of strings. An empty list
            // is still sent as the body.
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
        // asList() wraps the array as a List without copying it, then calls the List overload.
        // Changes made to the array during the call would show through that view.
        return fetchSessionsRpcs(items.asList())
    }

    /**
     * Fetches available rpcs for a list of session ids
     * @param buildRequestItems A builder for the list of session ids
     */
    suspend fun fetchSessionsRpcs(buildRequestItems: MutableList<String>.() -> Unit): HttpResponse<List<FetchRpcResponse>> {
        // Starts from an empty mutable list that the caller's lambda fills, then sends it. If the
        // lambda adds nothing, an empty list is sent.
        val list = mutableListOf<String>()
        buildRequestItems(list)
        return fetchSessionsRpcs(list)
    }

    /**
     * GET /sessions/{id}. The response body is expected to be a Session.
     */
    suspend fun getSession(id: String): cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse<Session> {
        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariablePath = "/sessions/{id}".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                // takeFrom parses prefix plus path as a URL string, and its parts replace those of
                // the builder. baseUrl is not used in this block.
                takeFrom(apiPathPrefix + localVariablePath)
                // encodedParameters takes values as already encoded. The query map is empty here,
                // so the loop adds nothing.
                localVariableQuery.forEach { entry ->
                    encodedParameters.appendAll(entry.key, entry.value)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<Session>()))
    }
    /**
     * GET /sessions/{id}/artifacts. The URL is built the same way as in getSession, and the
     * response body is expected to be a list of ArtifactInfo.
     */
    suspend fun getSessionArtifacts(id: String): cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse<kotlin.collections.List<ArtifactInfo>> {
        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariablePath = "/sessions/{id}/artifacts".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                takeFrom(apiPathPrefix + localVariablePath)
                localVariableQuery.forEach { entry ->
                    encodedParameters.appendAll(entry.key, entry.value)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/artifacts")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<kotlin.collections.List<ArtifactInfo>>()))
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
        // Each non-null value is serialised with the Int serializer, and a null leaves its key
        // out. For example, offset = 20 and limit = null give one entry, "offset", holding the
        // encoded 20. Zero is not null, so offset = 0 is still sent.
        val localVariableQuery = mutableMapOf<String, List<String>>().apply {
            if (offset != null) {
                put("offset", listOf(encodeHttpParam(offset, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
            }
            if (limit != null) {
                put("limit", listOf(encodeHttpParam(limit, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
            }
        }
        val localVariableHeaders = mutableMapOf<String, MutableList<String>>()

        val localVariablePath = "/sessions/{id}/history"
            .replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))

        val localVariableMethod = HttpMethod.parse("GET")

        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // The path is overwritten with the prefix and the expanded history path. The query
                // entries are then appended through parameters.
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The index operator stores the attribute the same way as attributes.put does in the
            // other methods.
            attributes[requestPathTemplateKey] = "$apiPathPrefix/sessions/{id}/history"
			attributes[requiredAuthKey] = listOf("bearerJwt")
        }
        // The response stays unread. It is paired with a TypedBodyProvider for SessionHistorySlice
        // so that the caller can decode it later.
        val responseEntityTypeInfo = typeInfo<SessionHistorySlice>()
        val localVarTypedResponseEntity = TypedBodyProvider<SessionHistorySlice>(responseEntityTypeInfo)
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
        val localVariableQuery = mutableMapOf<String, MutableList<String>>()
        val localVariableHeaders = mutableMapOf<String, MutableList<String>>()

        // Two replacements run in order. "{id}" receives the String-serialised id and "{number}"
        // the Int-serialised port, each escaped for the path. For number = 8080 the second segment
        // is the path-escaped encoding of 8080.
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

    /**
     * Get project sharing for a session.
     */
    public suspend fun getSessionProjectSharing(id: String): HttpResponse<SessionProjectSharing> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/v1/sessions/{id}/share/projects".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                // This form of appendEncodedPathSegments takes the prefix and the path as separate
                // components. Each is appended as encoded text, so the escapes in the path are
                // kept.
                appendEncodedPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/projects")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionProjectSharing>()))
    }

    /**
     * Get RPC connection info for a session.
     */
    public suspend fun getSessionRpc(id: String): HttpResponse<RpcConnection> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/sessions/{id}/rpc".replace("{id}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        val response = httpClient.request {
            method = localVariableMethod
            url {
                appendEncodedPathSegments(apiPathPrefix, localVariablePath)
                localVariableQuery.forEach { (key, values) -> parameters.appendAll(key, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/rpc")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<RpcConnection>()))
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

        val localVariablePath = "/sessions/{id}/status".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        // The raw response passes through let, which wraps it with an AgentStatus provider, so the
        // method needs no local variable for the response.
        return httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // this@SessionsApi is needed because the lambda's receiver is the request builder, and
            // the prefix must be read from the API instance.
            attributes.put(requestPathTemplateKey, this@SessionsApi.apiPathPrefix + "/sessions/{id}/status")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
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

        val localVariablePath = "/v1/sessions/{id}/share/users".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id)))
        val localVariableMethod = HttpMethod.parse("GET")

        return httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value.toString()) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, this@SessionsApi.apiPathPrefix + "/v1/sessions/{id}/share/users")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.let { response -> HttpResponse(response, TypedBodyProvider<SessionUserSharing>(typeInfo<SessionUserSharing>())) }
    }

    /**
     * Retrieve session
     */
    public suspend fun getSessionV2(id: String): HttpResponse<SessionV2> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
        val localVariableHeaders = mutableMapOf<kotlin.String, String>()
        // The type argument of encodeHttpParam pins the parameter to String when it serialises the
        // id.
        val localVariablePath = "/v2/sessions/{id}".replace("{" + "id" + "}", encodePathParam(encodeHttpParam<kotlin.String>(id)))
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        return httpClient.request {
            method = localVariableMethod
            url {
                // takeFrom(apiPathPrefix) first parses the prefix into the builder. trimStart('/')
                // then drops the leading slash, so the appended segments are "v2", "sessions" and
                // the encoded id, with no empty segment.
                takeFrom(apiPathPrefix)
                appendEncodedPathSegments(localVariablePath.trimStart('/'))
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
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
        // Only non-null values become query entries, each encoded as Int. For example, offset = 0
        // and limit = 50 give both keys, while two nulls give an empty query.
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
                // "/sessions".trimStart('/') is "sessions", which is appended after the parsed
                // prefix as one encoded segment.
                appendEncodedPathSegments(localVariablePath.trimStart('/'))
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }.wrap<List<Session>>()
    }

    /**
     * Lists sessions with offset/limit pagination via GET /v1/sessions.
     *
     * @param offset Number of sessions to skip (optional)
     * @param limit Maximum number of sessions to return (optional)
     */
    public suspend fun getSessionsV1(
        offset: Int? = null,
        limit: Int? = null,
    ): HttpResponse<SessionsList> {
        val localVariableBody = EmptyContent
        // buildMap gives a read-only map holding only the keys whose argument was non-null. With
        // both arguments null the map is empty and the request has no query.
        val localVariableQueryParams =
            buildMap {
                offset?.apply {
                    // The serializer is looked up at runtime from typeOf<Int>() in the serializers
                    // module of defaultKotlinxJson.
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("offset", listOf(encodeHttpParam(offset, serializer, defaultKotlinxJson)))
                }
                limit?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("limit", listOf(encodeHttpParam(limit, serializer, defaultKotlinxJson)))
                }
            }

        // The header map is built empty, so setHeadersAndRequestBody receives no extra headers
        // from this method.
        val localVariableHeaders =
            buildMap<String, String> {
            }

        val localVariablePath = "/v1/sessions"

        val method = HttpMethod.parse("GET")
        val response =
            HttpStatement(
                HttpRequestBuilder().apply {
                    this.method = method
                    url {
                        // getSessionsV1Url runs the builder's url block again and hands baseUrl,
                        // the path and the query map to buildRequestUrlUnsafe.
                        getSessionsV1Url(this@SessionsApi, localVariablePath, localVariableQueryParams)
                    }
                    setHeadersAndRequestBody(method, localVariableHeaders, localVariableBody)
                    attributes.put(requestPathTemplateKey, "$apiPathPrefix/v1/sessions")
                    attributes.put(requiredAuthKey, listOf("bearerJwt"))
                },
                httpClient,
            ).execute()

        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionsList>()))
    }

    /**
     * Lists sessions with cursor-based pagination via GET /v2/sessions.
     *
     * @param cursor Pagination cursor (optional)
     * @param limit Maximum number of sessions to return (optional)
     */
    public suspend fun getSessionsV2(
        cursor: String? = null,
        limit: Int? = null,
    ): HttpResponse<SessionsListV2> {
        val localVariableBody = EmptyContent
        val localVariableQueryParams =
            buildMap {
                cursor?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<String>())
                    put("cursor", listOf(encodeHttpParam(cursor, serializer, defaultKotlinxJson)))
                }
                limit?.apply {
                    val serializer = defaultKotlinxJson.serializersModule.serializer(typeOf<Int>())
                    put("limit", listOf(encodeHttpParam(limit, serializer, defaultKotlinxJson)))
                }
            }

        val localVariableHeaders =
            buildMap<String, String> {
            }

        val localVariablePath = "/v2/sessions"

        val method = HttpMethod.parse("GET")
        val response =
            HttpStatement(
                HttpRequestBuilder().apply {
                    this.method = method
                    url {
                        // URL assembly goes through getSessionsV2Url, which passes baseUrl, the
                        // path and the cursor/limit map to buildRequestUrlUnsafe.
                        getSessionsV2Url(this@SessionsApi, localVariablePath, localVariableQueryParams)
                    }
                    setHeadersAndRequestBody(method, localVariableHeaders, localVariableBody)
                    attributes.put(requestPathTemplateKey, "$apiPathPrefix/v2/sessions")
                    attributes.put(requiredAuthKey, listOf("bearerJwt"))
                },
                httpClient,
            ).execute()

        return HttpResponse(response, TypedBodyProvider(typeInfo<SessionsListV2>()))
    }

    /**
     * Launches the draft session with the given id.
     */
    public suspend fun launchDraftSession(id: String, launchAgentRequest: LaunchAgentRequest):
            HttpResponse<Session> {
        val localVariableBody = launchAgentRequest
        // This query map holds single String values, so the loop below uses append rather than
        // appendAll. The map is empty here.
        val localVariableQuery = mutableMapOf<String, String>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/sessions/{id}/launch".replace("{" + "id" + "}",
                    encodePathParam(encodeHttpParam(id,
                            defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableResponse = httpClient.request {
            this.method = localVariableMethod
            url {
                // The instance prefix is named through this@SessionsApi because the lambda's
                // receiver is the URL builder. Prefix and escaped path are appended as encoded
                // segments.
                appendEncodedPathSegments(this@SessionsApi.apiPathPrefix + localVariablePath)
                localVariableQuery.forEach { (key, value) -> parameters.append(key, value) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders,
                    localVariableBody, typeInfo<LaunchAgentRequest>())
            attributes.put(requestPathTemplateKey,
                    "${this@SessionsApi.apiPathPrefix}/sessions/{id}/launch")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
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

    /**
     * PATCH /sessions/{id}/name with a typed RenameSessionRequest body. The request is built on
     * its own HttpRequestBuilder and sent with HttpStatement. The response body type is Unit.
     */
    public suspend fun renameSession(id: String, renameSessionRequest: RenameSessionRequest): HttpResponse<Unit> {
        
        // Body
        val localVariableBody = renameSessionRequest
    
        // Query
        val localVariableQuery = mutableMapOf<String, List<String>>()
    
        // Headers
        val localVariableHeaders = mutableMapOf<String, String>()
    
        // Path params: serialize the value, then encode it for the path
        val localVariablePath = run {
            // The run block keeps the Json instance and the serializer local while it yields the
            // expanded path. ignoreCase = false makes the "{id}" match exact.
            val _pathJson = cloud.ellaza.sdk.json.defaultKotlinxJson
            val _pathSerial = _pathJson.serializersModule.serializer<String>()
            "/sessions/{id}/name".replace(
                "{id}",
                encodePathParam(encodeHttpParam(id, _pathSerial, _pathJson)),
                ignoreCase = false,
            )
        }
    
        val localVariableMethod = HttpMethod.parse("PATCH")
        val localVariableRequest = HttpRequestBuilder()
        localVariableRequest.method = localVariableMethod
        localVariableRequest.url {
            // The receiver is named explicitly so that the helper acts on the request builder, not
            // on the URLBuilder that is the receiver inside url.
            localVariableRequest.renameSessionUrl(this@SessionsApi, localVariablePath, localVariableQuery)
        }
        
        localVariableRequest.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<RenameSessionRequest>())
        // The inner expression is a plain literal, so the attribute is the prefix followed by
        // "/sessions/{id}/name", with the placeholder left unexpanded.
        localVariableRequest.attributes.put(requestPathTemplateKey, "$apiPathPrefix${"/sessions/{id}/name"}")
        
        
        localVariableRequest.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        // Sending happens only here, after the URL, body and both attributes have been set on the
        // builder.
        val localVariableResponse = HttpStatement(localVariableRequest, httpClient).execute()
        val localVariableTypedInfo = typeInfo<Unit>()
        val localVariableProvider = cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider<Unit>(localVariableTypedInfo)
        return cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Builds RenameSessionRequest from the lambda and passes it, with the same id, to the typed
     * overload.
     */
    public suspend fun renameSession(id: String, buildRequest: RenameSessionRequest.Builder.() -> Unit): HttpResponse<Unit> {
        return renameSession(
            id = id,
            renameSessionRequest = com.jetbrains.jcp.agent.spawner.sessions.mpp.model.RenameSessionRequest(buildRequest),
        )
    }

    /**
     * POST /sessions/{id}/resume. The body is optional and defaults to null, so a call with only
     * the id passes null as the body.
     */
    public suspend fun resumeSession(id: String, resumeSessionRequest: ResumeSessionRequest? = null): HttpResponse<Unit> {
        
        // Body
        val localVariableBody = resumeSessionRequest
    
        // Query
        val localVariableQuery = mutableMapOf<String, List<String>>()
    
        // Headers
        val localVariableHeaders = mutableMapOf<String, String>()
    
        // Path params: serialize the value, then encode it for the path
        val localVariablePath = run {
            val _pathJson = cloud.ellaza.sdk.json.defaultKotlinxJson
            val _pathSerial = _pathJson.serializersModule.serializer<String>()
            "/sessions/{id}/resume".replace(
                "{id}",
                encodePathParam(encodeHttpParam(id, _pathSerial, _pathJson)),
                ignoreCase = false,
            )
        }
    
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableRequest = HttpRequestBuilder()
        localVariableRequest.method = localVariableMethod
        localVariableRequest.url {
            localVariableRequest.resumeSessionUrl(this@SessionsApi, localVariablePath, localVariableQuery)
        }
        
        // typeInfo<ResumeSessionRequest?> tells setHeadersAndRequestBody that the declared body
        // type is nullable, which matches a null request.
        localVariableRequest.setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<ResumeSessionRequest?>())
        localVariableRequest.attributes.put(requestPathTemplateKey, "$apiPathPrefix${"/sessions/{id}/resume"}")
        
        
        localVariableRequest.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableRequest, httpClient).execute()
        val localVariableTypedInfo = typeInfo<Unit>()
        val localVariableProvider = cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider<Unit>(localVariableTypedInfo)
        return cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Builds a non-null ResumeSessionRequest from the lambda and sends it.
     */
    public suspend fun resumeSession(id: String, buildRequest: ResumeSessionRequest.Builder.() -> Unit): HttpResponse<Unit> {
        return resumeSession(
            id = id,
            resumeSessionRequest = com.jetbrains.jcp.agent.spawner.sessions.mpp.model.ResumeSessionRequest(buildRequest),
        )
    }

    /**
     * Searches sessions by name.
     *
     * @param q the name query
     * @param caseSensitive whether matching is case-sensitive; omitted when null
     * @param offset the paging offset; omitted when null
     * @param limit the page size; omitted when null
     * @return [SessionsList]
     */
    public suspend fun searchSessionsByNameV1(
        q: kotlin.String,
        caseSensitive: kotlin.Boolean? = null,
        offset: kotlin.Int? = null,
        limit: kotlin.Int? = null,
    ): HttpResponse<SessionsList> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        // q has a non-null type, so "q" is always set. The other three keys are added only for
        // non-null arguments: caseSensitive with the Boolean serializer, offset and limit with the
        // Int serializer.
        if (q != null) {
            localVariableQuery["q"] = listOf(
                encodeHttpParam(
                    q,
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`.`serializersModule`.serializer<kotlin.String>(),
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`
                ),
            )
        }
        if (caseSensitive != null) {
            localVariableQuery["caseSensitive"] = listOf(
                encodeHttpParam(
                    caseSensitive,
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`.`serializersModule`.serializer<kotlin.Boolean>(),
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`
                ),
            )
        }
        if (offset != null) {
            localVariableQuery["offset"] = listOf(
                encodeHttpParam(
                    offset,
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`.`serializersModule`.serializer<kotlin.Int>(),
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`
                ),
            )
        }
        if (limit != null) {
            localVariableQuery["limit"] = listOf(
                encodeHttpParam(
                    limit,
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`.`serializersModule`.serializer<kotlin.Int>(),
                    `cloud`.`ellaza`.`sdk`.`json`.`defaultKotlinxJson`
                ),
            )
        }
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath: String = "/v1/sessions/search"
        val localVariableMethod = io.ktor.http.HttpMethod.parse("GET")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                // Traced for this path: "/v1/sessions/search" gains a trailing "/" and then loses
                // its leading one, which gives "v1/sessions/search/".
                val basePath = (
                    "${localVariablePath.removeSuffix("/")}/"
                    ).removePrefix("/")
                // Dropping the trailing "/" and splitting gives the segments "v1", "sessions" and
                // "search". encodeSlash = true would escape any '/' inside one of them.
                appendPathSegments(basePath.removeSuffix("/").split("/"), encodeSlash = true)
                if (!basePath.endsWith("/")) trailingQuery = true
                // The values from encodeHttpParam go into encodedParameters, so they are used as
                // already encoded.
                localVariableQuery.forEach { (key, values) ->
                    encodedParameters.appendAll(key, values)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, "${apiPathPrefix}/v1/sessions/search")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(io.ktor.util.reflect.typeInfo<SessionsList>()))
    }

    /**
     * GET /v2/sessions/search with cursor paging. The response body is expected to be a
     * SessionsListV2.
     */
    public suspend fun searchSessionsByNameV2(q: kotlin.String, caseSensitive: kotlin.Boolean? = null, cursor: kotlin.String? = null, limit: kotlin.Int? = null): HttpResponse<SessionsListV2> {
      val localVariableBody = EmptyContent
      val localVariableQuery = mutableMapOf<String, List<String>>().apply {
        // q has a non-null type, so this let always runs. Each of the other values is added only
        // when it is non-null, and every value passes through the single-argument encodeHttpParam.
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
              // Prefix plus path is appended as encoded segments. The query values then go through
              // parameters, not encodedParameters.
              appendEncodedPathSegments(apiPathPrefix + localVariablePath)
              localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
          }
          setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
          attributes.put(requestPathTemplateKey, apiPathPrefix + "/v2/sessions/search")
          attributes.put(requiredAuthKey, listOf("bearerJwt"))
      }

      // The provider is typed with a nullable body, BodyProvider<SessionsListV2?>, to match the
      // parameter of the HttpResponse constructor.
      val provider: BodyProvider<SessionsListV2?> = TypedBodyProvider<SessionsListV2>(typeInfo<SessionsListV2>())
      return HttpResponse(response, provider)
    }

    /**
     * PUT /sessions/{id}/owner-entity with a typed OwnerEntity body. The path is set through
     * encodedPath, which replaces any existing path. The response body type is Unit.
     */
    public suspend fun setSessionOwnerEntity(id: kotlin.String, ownerEntity: OwnerEntity): HttpResponse<Unit> {
        val localVariableBody = ownerEntity
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()
        val localVariablePath = "/sessions/{id}/owner-entity".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PUT")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<OwnerEntity>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/sessions/{id}/owner-entity")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<Unit>()))
    }

    /**
     * Builds the OwnerEntity from the lambda and calls the typed overload.
     */
    public suspend fun setSessionOwnerEntity(
        id: kotlin.String,
        buildRequest: OwnerEntity.Builder.() -> Unit
    ): HttpResponse<Unit> = setSessionOwnerEntity(id, OwnerEntity(buildRequest))

    /**
     * PATCH /v1/sessions/{id}/share/projects with a typed UpdateSessionProjectSharingRequest body.
     * The URL is built the same way as in setSessionOwnerEntity.
     */
    public suspend fun updateSessionProjectSharing(id: kotlin.String, updateSessionProjectSharingRequest: UpdateSessionProjectSharingRequest): HttpResponse<Unit> {
        val localVariableBody = updateSessionProjectSharingRequest
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()
        val localVariablePath = "/v1/sessions/{id}/share/projects".replace("{" + "id" + "}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PATCH")
        val response = httpClient.request {
            method = localVariableMethod
            url {
                encodedPath = apiPathPrefix + localVariablePath
                localVariableQuery.forEach { (name, values) -> parameters.appendAll(name, values) }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<UpdateSessionProjectSharingRequest>())
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/projects")
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        return HttpResponse(response, TypedBodyProvider(typeInfo<Unit>()))
    }

    /**
     * Builds the project sharing update from the lambda and sends it through the typed overload.
     */
    public suspend fun updateSessionProjectSharing(
        id: kotlin.String,
        buildRequest: UpdateSessionProjectSharingRequest.Builder.() -> Unit
    ): HttpResponse<Unit> = updateSessionProjectSharing(id, UpdateSessionProjectSharingRequest(buildRequest))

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
        // The third positional argument is ignoreCase = false, so only the exact "{id}" is
        // replaced by the escaped id.
        val _path = "/v1/sessions/{id}/share/users".replace("{id}", encodePathParam(encodeHttpParam(id)), false)
        val _method = HttpMethod.parse("PATCH")

        val _client = httpClient

        val _response = _client.request {
            this.method = _method
            // buildRequestUrlUnsafe receives baseUrl, the expanded path and the empty query map.
            this.url { buildRequestUrlUnsafe(baseUrl, _path, _query) }

            setHeadersAndRequestBody(_method, _headers, _body, typeInfo<UpdateSessionUserSharingRequest>())
                attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/sessions/{id}/share/users")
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

            setHeadersAndRequestBody(_method, _headers, _body, typeInfo<WarmupSnapshotRequest>())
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
     * Closes httpClient only when this instance owns it. Instances from Builder always own it,
     * since build passes managesClient = true. A client passed to the constructor with
     * managesClient = false stays open and remains the caller's to close.
     */
    override fun close() {
        if (managesClient) {
            httpClient.close()
        }
    }

  /**
   * Sets the URL of the request through buildRequestUrlUnsafe from api.baseUrl, the given path and
   * the query. Because the api instance is passed in, the same helper shape works for any
   * SessionsApi.
   */
  private fun HttpRequestBuilder.createDraftSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * Same shape as createDraftSessionUrl: runs the url block of the request with api.baseUrl, the
   * path and the query.
   */
  private fun HttpRequestBuilder.createDraftSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionWithIdUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.deleteSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.deleteSessionAttachmentUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.downloadSessionArtifactUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.fetchSessionsRpcsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * Same delegation as the other URL helpers: api.baseUrl, the path and the query go unchanged to
   * buildRequestUrlUnsafe.
   */
  private fun HttpRequestBuilder.getSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionArtifactsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionHistoryUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionPortUrlUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionProjectSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionRpcUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionStatusUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionUserSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * getSessionsV1 calls this helper with its offset/limit map. Keys left out as null never reach
   * buildRequestUrlUnsafe.
   */
  private fun HttpRequestBuilder.getSessionsV1Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * getSessionsV2 calls this helper with its cursor/limit map, which holds only the non-null
   * entries.
   */
  private fun HttpRequestBuilder.getSessionsV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.launchDraftSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.launchDraftSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * renameSession calls this helper with its explicitly named request builder and an empty query
   * map.
   */
  private fun HttpRequestBuilder.renameSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * resumeSession calls this helper with its explicitly named request builder and an empty query
   * map.
   */
  private fun HttpRequestBuilder.resumeSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.searchSessionsByNameV1Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.searchSessionsByNameV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.setSessionOwnerEntityUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.updateSessionProjectSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.updateSessionUserSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * Same delegation as the other URL helpers: api.baseUrl, the path and the query go to
   * buildRequestUrlUnsafe.
   */
  private fun HttpRequestBuilder.warmupSnapshotUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, Any?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * Collects the client settings that the companion build's block sets, then produces a
   * SessionsApi. gatewayPrefix and appendGatewayPrefix are fixed at construction, and only the
   * three overridden properties are meant to be set by the block.
   */
  public class Builder(
    override val serverUrl: String,
    private val gatewayPrefix: String,
    private val appendGatewayPrefix: Boolean,
  ) : ApiClientBuilder {
    /**
     * Authentication entries keyed by name. They start as null, meaning none were set by the
     * block.
     */
    override var credentials: Map<String, Authentication>? = null

    /**
     * Engine for the HTTP client. It stays null unless the caller's block assigns one.
     */
    override var httpClientEngine: HttpClientEngine? = null

    /**
     * Extra client configuration hook. It stays null unless the caller's block assigns one.
     */
    override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

    /**
     * Internal, so outside this module instances come through the companion build. That route
     * makes sure the configuration block has already run.
     */
    internal fun build(): SessionsApi {
      // prepareUrl receives either the gateway prefix or an empty string, depending on the flag.
      // The pair it returns is split into baseUrl and apiPathPrefix for the constructor.
      val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) gatewayPrefix else "")
      // The client is created here, after configuration, and managesClient = true hands its
      // ownership to the new instance, so close() will close it.
      return SessionsApi(baseUrl, apiPathPrefix, createHttpClient(), managesClient = true)
    }
  }

  
}
