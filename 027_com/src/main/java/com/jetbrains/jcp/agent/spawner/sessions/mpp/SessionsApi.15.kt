package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.TypedBodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.encodeHttpParam
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.agent.spawner.sessions.mpp.model.SessionsList
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.appendPathSegments
import kotlinx.serialization.serializer

public class SessionsApi(
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
) : ApiClientMarker {
    public companion object : ApiClientConfig<SessionsApi> {
        public override fun build(
            serverUrl: String,
            appendGatewayPrefix: Boolean,
            block: ApiClientBuilder.() -> Unit,
        ): SessionsApi {
            val builder = Builder(
                baseUrl = serverUrl,
                configGatewayPrefix = gatewayPrefix,
                appendGatewayPrefix = appendGatewayPrefix,
            )
            // The caller's block runs before build(), so its settings take effect in the returned
            // client.
            block(builder)
            return builder.build()
        }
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
        // A GET sends no body.
        val localVariableBody = io.ktor.client.utils.EmptyContent
        // Only non-null arguments are added, so a null parameter is left out of the query entirely
        // rather than sent empty.
        val localVariableQuery = mutableMapOf<String, List<String>>()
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
                val basePath = (
                    "${localVariablePath.removeSuffix("/")}/"
                    ).removePrefix("/")
                // basePath always ends with "/", so "/v1/sessions/search" becomes
                // "v1/sessions/search/" and is split into the segments ["v1", "sessions",
                // "search"]. encodeSlash only matters for a slash inside a segment, which the
                // split never leaves.
                appendPathSegments(basePath.removeSuffix("/").split("/"), encodeSlash = true)
                if (!basePath.endsWith("/")) trailingQuery = true
                // These go into encodedParameters, so Ktor adds no second layer of escaping on top
                // of what encodeHttpParam produced.
                localVariableQuery.forEach { (key, values) ->
                    encodedParameters.appendAll(key, values)
                }
            }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The recorded template carries apiPathPrefix, while the URL built above appends only
            // the bare path.
            attributes.put(requestPathTemplateKey, "${apiPathPrefix}/v1/sessions/search")
            // Names the auth scheme this request requires; no credentials are set here.
            attributes.put(requiredAuthKey, listOf("bearerJwt"))
        }
        // The body is not decoded here; the response is wrapped together with the SessionsList
        // type info.
        return HttpResponse(response, TypedBodyProvider(io.ktor.util.reflect.typeInfo<SessionsList>()))
    }

}
