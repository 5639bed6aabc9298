/*
 * Wraps task endpoints of a remote HTTP service in suspend methods. Each one fills a Ktor
 * HttpRequestBuilder, runs it on the shared httpClient and returns the raw response in an
 * HttpResponse whose TypedBodyProvider names the expected body type. Every method takes the same
 * steps in the same order: encode path and query values, set method and URL from baseUrl, attach
 * headers and body, record the path template and the bearerJwt requirement as attributes, then
 * execute. Instances come from the companion's build through Builder, which creates a client that
 * the new TasksApi owns and closes in close.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp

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

import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.CreateTaskRequest
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.CreateTaskRequestV1
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.GetTasksResponse
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.GetTasksResponseV1
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.RenameTaskRequest
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.Task
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.TaskProjectSharing
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.TaskUserSharing
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.TaskV1
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.UpdateTaskProjectSharingRequest
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.UpdateTaskUserSharingRequest

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

import kotlinx.serialization.serializer

/**
 * The constructor is internal, so code outside this module gets instances only through the
 * companion's build. baseUrl is the base of every real request URL, while apiPathPrefix is only
 * prepended to the path templates stored as request attributes. managesClient decides whether
 * close shuts httpClient down, and Builder.build always passes true.
 */
public class TasksApi internal constructor(
    private val baseUrl: String,
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
    private val managesClient: Boolean,
) : ApiClientMarker {

    /**
     * Body: createTaskRequest
     */
    public suspend fun createTask(createTaskRequest: CreateTaskRequest): HttpResponse<Task> {
        // The model is passed through unchanged. Its static type goes to setHeadersAndRequestBody
        // separately as typeInfo, because the variable alone does not carry the generic type
        // information Ktor uses for the body.
        val localVariableBody = createTaskRequest
        // This endpoint takes no query parameters or extra headers. Both maps still go to the URL
        // and header steps so that every method shares one shape with getTasks, the only method
        // that fills its query map.
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/tasks"
        // Parsing the literal gives Ktor's POST method. The same value goes to the builder and
        // again to setHeadersAndRequestBody, which takes the method as a separate argument.
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            // The real URL is built from baseUrl, the bare path and the query map inside the
            // builder's URL block. apiPathPrefix is not part of it.
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
            typeInfo = typeInfo<CreateTaskRequest>(),
        )
        // The template is apiPathPrefix followed by the bare path. For example, if apiPathPrefix
        // were "/agent-spawner", the attribute would read "/agent-spawner/tasks" while the request
        // itself goes to baseUrl plus "/tasks".
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/tasks")
        // The list holds the single scheme name bearerJwt. Every method in this class puts the
        // same one-element list under requiredAuthKey.
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        // The call suspends until the service answers. Nothing in this method checks the status
        // code, so any status the client lets through is wrapped the same way as a success.
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<Task>()
        // Only type information is captured here. The body is not read in this method, and the
        // TypedBodyProvider carries bodyInfo so the wrapper knows the body should be a Task.
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: builder lambda for `createTaskRequest`
     */
    public suspend fun createTask(buildRequest: CreateTaskRequest.Builder.() -> Unit): HttpResponse<Task> {
        // The lambda runs on a CreateTaskRequest.Builder while the model is constructed. Any
        // exception it throws surfaces before a request exists, and the finished model then takes
        // exactly the path of the overload above.
        return this.createTask(CreateTaskRequest(buildRequest))
    }

    /**
     * Body: createTaskRequestV1
     */
    public suspend fun createTaskV1(createTaskRequestV1: CreateTaskRequestV1): HttpResponse<TaskV1> {
        // Same steps as createTask. Only the "/v1/tasks" path, the CreateTaskRequestV1 body type
        // and the TaskV1 result type differ, so a change to one of the two methods usually needs a
        // matching change to the other.
        val localVariableBody = createTaskRequestV1
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/v1/tasks"
        val localVariableMethod = HttpMethod.parse("POST")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
            typeInfo = typeInfo<CreateTaskRequestV1>(),
        )
        // The path has no placeholder, so the stored template is identical to the request path
        // apart from apiPathPrefix.
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<TaskV1>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: builder lambda for `createTaskRequestV1`
     */
    public suspend fun createTaskV1(buildRequest: CreateTaskRequestV1.Builder.() -> Unit): HttpResponse<TaskV1> {
        // Builds a CreateTaskRequestV1 from the lambda and delegates, so both createTaskV1
        // overloads send identical requests for equal models.
        return this.createTaskV1(CreateTaskRequestV1(buildRequest))
    }

    public suspend fun deleteTask(id: String): HttpResponse<Unit> {
        // EmptyContent stands for the missing body. Unlike the body-bearing methods, no typeInfo
        // argument is given to setHeadersAndRequestBody here.
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // The id is first turned into a string by encodeHttpParam with the String serializer of
        // defaultKotlinxJson, then passed through encodePathParam, and the result replaces "{id}".
        // The order matters: encodePathParam receives the output of encodeHttpParam, not the raw
        // id.
        val localVariablePath =
            "/tasks/{id}".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("DELETE")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        // The attribute keeps the literal "{id}" placeholder, so requests for different ids carry
        // the same template value.
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/tasks/{id}")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        // The result type is Unit, so a caller learns the outcome only from the response itself,
        // not from a decoded model.
        val bodyInfo = typeInfo<Unit>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Same request shape as deleteTask on the same template, but with GET, and the response body
     * is typed as Task.
     */
    public suspend fun getTask(id: String): HttpResponse<Task> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/tasks/{id}".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/tasks/{id}")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<Task>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * The path sits under "/v1" although the method name has no V1 suffix.
     * updateTaskProjectSharing uses the same template with PATCH, so the two must change together.
     */
    public suspend fun getTaskProjectSharing(id: String): HttpResponse<TaskProjectSharing> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/v1/tasks/{id}/share/projects".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks/{id}/share/projects")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<TaskProjectSharing>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Reads the user sharing of one task. It mirrors getTaskProjectSharing with "/share/users" in
     * place of "/share/projects" and TaskUserSharing as the body type.
     */
    public suspend fun getTaskUserSharing(id: String): HttpResponse<TaskUserSharing> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/v1/tasks/{id}/share/users".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks/{id}/share/users")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<TaskUserSharing>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * A GET on "/v1/tasks/{id}" typed as TaskV1. It is the v1 counterpart of getTask and takes the
     * same id-encoding steps.
     */
    public suspend fun getTaskV1(id: String): HttpResponse<TaskV1> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/v1/tasks/{id}".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks/{id}")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<TaskV1>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * All three filters default to null. A null argument adds no key at all rather than an empty
     * value, so getTasks(offset = 20) yields a query map with the single key "offset", and
     * getTasks() yields an empty map and a bare "/tasks" request.
     */
    public suspend fun getTasks(repositoryUrl: String? = null, offset: Int? = null, limit: Int? = null): HttpResponse<GetTasksResponse> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
            .apply {
                if (repositoryUrl != null) {
                    // The repository URL is encoded with the String serializer and wrapped in a
                    // one-element list, because the query map allows several values per key.
                    put("repositoryUrl", listOf(encodeHttpParam(repositoryUrl, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
                        }
                if (offset != null) {
                    // offset and limit use the Int serializer of defaultKotlinxJson, while
                    // repositoryUrl uses the String one. Each parameter goes through
                    // encodeHttpParam with a serializer for its own type.
                    put("offset", listOf(encodeHttpParam(offset, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
                        }
                if (limit != null) {
                    put("limit", listOf(encodeHttpParam(limit, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
                        }
                    }
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/tasks"
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        // The template excludes the query, so calls with different filters share the same "/tasks"
        // template value.
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/tasks")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<GetTasksResponse>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Only offset and limit exist here; the repositoryUrl filter of getTasks has no counterpart.
     * Null arguments are left out of the query map just as in getTasks.
     */
    public suspend fun getTasksV1(offset: Int? = null, limit: Int? = null): HttpResponse<GetTasksResponseV1> {
        val localVariableBody = io.ktor.client.utils.EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
            .apply {
                if (offset != null) {
                    put("offset", listOf(encodeHttpParam(offset, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
                        }
                if (limit != null) {
                    put("limit", listOf(encodeHttpParam(limit, defaultKotlinxJson.serializersModule.serializer<Int>(), defaultKotlinxJson)))
                        }
                    }
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath = "/v1/tasks"
        val localVariableMethod = HttpMethod.parse("GET")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<GetTasksResponseV1>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: renameTaskRequest
     */
    public suspend fun renameTask(id: String, renameTaskRequest: RenameTaskRequest): HttpResponse<Unit> {
        // The rename model is the PATCH body, and the id goes into the path. Both are required,
        // and the body's type reaches setHeadersAndRequestBody through
        // typeInfo<RenameTaskRequest>.
        val localVariableBody = renameTaskRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/tasks/{id}/name".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        // PATCH is used on the "/name" sub-path of the task rather than on the task itself, and
        // the result is typed Unit like deleteTask.
        val localVariableMethod = HttpMethod.parse("PATCH")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
            typeInfo = typeInfo<RenameTaskRequest>(),
        )
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/tasks/{id}/name")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<Unit>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: builder lambda for `renameTaskRequest`
     */
    public suspend fun renameTask(id: String, buildRequest: RenameTaskRequest.Builder.() -> Unit): HttpResponse<Unit> {
        // Builds a RenameTaskRequest from the lambda, then delegates with the same id.
        return this.renameTask(id, RenameTaskRequest(buildRequest))
    }

    /**
     * Body: updateTaskProjectSharingRequest
     */
    public suspend fun updateTaskProjectSharing(id: String, updateTaskProjectSharingRequest: UpdateTaskProjectSharingRequest): HttpResponse<Unit> {
        // Sends the model as a PATCH body to the same template that getTaskProjectSharing reads.
        // The response is typed Unit, so the new sharing state has to be fetched again with
        // getTaskProjectSharing.
        val localVariableBody = updateTaskProjectSharingRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/v1/tasks/{id}/share/projects".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PATCH")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
            typeInfo = typeInfo<UpdateTaskProjectSharingRequest>(),
        )
        // The stored template matches the one in getTaskProjectSharing, so both calls report the
        // same template and differ only in their HTTP method.
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks/{id}/share/projects")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<Unit>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: builder lambda for `updateTaskProjectSharingRequest`
     */
    public suspend fun updateTaskProjectSharing(
        id: String,
        buildRequest: UpdateTaskProjectSharingRequest.Builder.() -> Unit,
    ): HttpResponse<Unit> {
        // Builds the request model from the lambda, then delegates with the same id.
        return this.updateTaskProjectSharing(id, UpdateTaskProjectSharingRequest(buildRequest))
    }

    /**
     * Body: updateTaskUserSharingRequest
     */
    public suspend fun updateTaskUserSharing(id: String, updateTaskUserSharingRequest: UpdateTaskUserSharingRequest): HttpResponse<Unit> {
        // The user-sharing twin of updateTaskProjectSharing. It uses "/share/users", an
        // UpdateTaskUserSharingRequest body and a Unit result, and getTaskUserSharing reads the
        // same template.
        val localVariableBody = updateTaskUserSharingRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariablePath =
            "/v1/tasks/{id}/share/users".replace("{id}", encodePathParam(encodeHttpParam(id, defaultKotlinxJson.serializersModule.serializer<String>(), defaultKotlinxJson)))
        val localVariableMethod = HttpMethod.parse("PATCH")
        val localVariableBuilder = HttpRequestBuilder()
        localVariableBuilder.method = localVariableMethod
        localVariableBuilder.url {
            buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
        }
        localVariableBuilder.setHeadersAndRequestBody(
            localVariableMethod = localVariableMethod,
            localVariableHeaders = localVariableHeaders,
            localVariableBody = localVariableBody,
            typeInfo = typeInfo<UpdateTaskUserSharingRequest>(),
        )
        // This template is shared with getTaskUserSharing.
        localVariableBuilder.attributes.put(requestPathTemplateKey, apiPathPrefix + "/v1/tasks/{id}/share/users")
        localVariableBuilder.attributes.put(requiredAuthKey, listOf("bearerJwt"))
        val localVariableResponse = HttpStatement(localVariableBuilder, httpClient).execute()
        val bodyInfo = typeInfo<Unit>()
        return HttpResponse(localVariableResponse, TypedBodyProvider(bodyInfo))
    }

    /**
     * Body: builder lambda for `updateTaskUserSharingRequest`
     */
    public suspend fun updateTaskUserSharing(
        id: String,
        buildRequest: UpdateTaskUserSharingRequest.Builder.() -> Unit,
    ): HttpResponse<Unit> {
        // Builds the request model from the lambda, then delegates with the same id.
        return this.updateTaskUserSharing(id, UpdateTaskUserSharingRequest(buildRequest))
    }

    /**
     * The client is closed only when this instance owns it. An instance built with managesClient
     * false leaves httpClient open for whoever created it.
     */
    override fun close() {
        if (managesClient) httpClient.close()
    }

    /**
     * Implements ApiClientConfig for TasksApi, so code typed on ApiClientConfig<TasksApi> can read
     * audience and gatewayPrefix and call build without naming TasksApi.Builder.
     */
    public companion object : ApiClientConfig<TasksApi> {
        /**
         * A fixed value exposed through ApiClientConfig. Nothing in this class reads it.
         */
        public override val audience: String = "jcp-agent-spawner"

        /**
         * Handed to every Builder that build creates. It affects the prepared URL only when
         * appendGatewayPrefix is true.
         */
        public override val gatewayPrefix: String = "/agent-spawner"

        public override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): TasksApi {
            // block runs on the new Builder before build. Credentials, engine and client config
            // that block assigns are therefore already set when the TasksApi is made, and any it
            // leaves alone stay null.
            return Builder(serverUrl, gatewayPrefix, appendGatewayPrefix).apply(block).build()
        }
    }

    /**
     * serverUrl is exposed through ApiClientBuilder, while gatewayPrefix and appendGatewayPrefix
     * stay private and are read only in build.
     */
    public class Builder(
        override val serverUrl: String,
        private val gatewayPrefix: String,
        private val appendGatewayPrefix: Boolean,
    ) : ApiClientBuilder {
        /**
         * Starts as null and is only set if the configuring block assigns it. This class never
         * reads it directly.
         */
        override var credentials: Map<String, Authentication>? = null

        /**
         * Starts as null. No engine is passed by name in build, because createHttpClient is called
         * with no arguments.
         */
        override var httpClientEngine: HttpClientEngine? = null

        /**
         * Starts as null. Like the engine, it is not passed explicitly to createHttpClient here.
         */
        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        internal fun build(): TasksApi {
            // prepareUrl returns a pair, destructured into the base for real request URLs and the
            // prefix for stored path templates. With appendGatewayPrefix false, an empty string
            // goes in place of gatewayPrefix.
            val (baseUrl, apiPathPrefix) = prepareUrl(
                serverUrl = serverUrl,
                gatewayPrefix = if (appendGatewayPrefix) gatewayPrefix else "",
            )
            // createHttpClient is called once per build, so each TasksApi gets its own client.
            // That is why managesClient is true below and close will shut this client down.
            val httpClient = createHttpClient()
            return TasksApi(
                baseUrl = baseUrl,
                apiPathPrefix = apiPathPrefix,
                httpClient = httpClient,
                managesClient = true,
            )
        }
    }
}
