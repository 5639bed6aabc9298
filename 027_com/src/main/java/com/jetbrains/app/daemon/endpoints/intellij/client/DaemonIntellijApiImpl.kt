/*
 * Implements the daemon's IntelliJ endpoints as HTTP calls on one Ktor client, one method per
 * route under /intellij. Each method builds a request with a fixed method and encoded path. Where
 * the route takes input, it attaches a JSON body through setJsonBody. It then passes the response
 * to throwOnError before any decoding with jsonBody, and wraps the whole exchange in
 * handleExceptions. The class holds no state besides the client, so no call depends on an earlier
 * one.
 */
package com.jetbrains.app.daemon.endpoints.intellij.client

import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijIdeDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijOpenMethodUpsertRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijOpenMethodUpsertResponse
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRemDevJoinLinkRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRunningIde
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspace
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesBatchUpsertRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesBatchUpsertResponse
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesQueryRequest
import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

import kotlinx.serialization.builtins.ListSerializer

/**
 * Only the path is set on each request. Host, port and scheme are left to however httpClient was
 * configured before being injected.
 */
internal class DaemonIntellijApiImpl(
    private val httpClient: HttpClient
) : DaemonIntellijApi {

    /**
     * The response body is never read, so the caller learns of a problem only through throwOnError
     * or handleExceptions.
     */
    override suspend fun intellijDiscover(request: IntellijIdeDiscoveryRequest): Unit = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/intellij/discover"
            }
            setJsonBody(request, IntellijIdeDiscoveryRequest.serializer())
        }
        response.throwOnError()
    }

    override suspend fun listWorkspaces(id: List<String>?): List<IntellijWorkspace> = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Get
            url {
                encodedPath = "/intellij/workspaces"
                // Each id becomes a repeated query parameter, e.g. listOf("a", "b") gives
                // ?id=a&id=b. A null list and an empty list both add nothing, so they send the
                // identical URL.
                id?.forEach { parameters.append("id", it) }
            }
        }
        response.throwOnError()
        response.jsonBody(ListSerializer(IntellijWorkspace.serializer()))
    }

    /**
     * Decodes the same list of IntellijWorkspace as listWorkspaces, but the filter travels as a
     * JSON POST body instead of query parameters.
     */
    override suspend fun queryWorkspaces(request: IntellijWorkspacesQueryRequest): List<IntellijWorkspace> = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/intellij/workspaces/query"
            }
            setJsonBody(request, IntellijWorkspacesQueryRequest.serializer())
        }
        response.throwOnError()
        response.jsonBody(ListSerializer(IntellijWorkspace.serializer()))
    }

    override suspend fun runningIdes(): List<IntellijRunningIde> = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Get
            url {
                encodedPath = "/intellij/runningIdes"
            }
        }
        response.throwOnError()
        response.jsonBody(ListSerializer(IntellijRunningIde.serializer()))
    }

    /**
     * Unlike the list routes, this decodes one response object rather than a list.
     */
    override suspend fun batchUpsertWorkspaces(request: IntellijWorkspacesBatchUpsertRequest): IntellijWorkspacesBatchUpsertResponse = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/intellij/workspaces/batch"
            }
            setJsonBody(request, IntellijWorkspacesBatchUpsertRequest.serializer())
        }
        response.throwOnError()
        response.jsonBody(IntellijWorkspacesBatchUpsertResponse.serializer())
    }

    /**
     * Like intellijDiscover, this sends a body and returns Unit without reading any response
     * content.
     */
    override suspend fun updateJoinLink(request: IntellijRemDevJoinLinkRequest): Unit = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/intellij/remDev/updateJoinLink"
            }
            setJsonBody(request, IntellijRemDevJoinLinkRequest.serializer())
        }
        response.throwOnError()
    }

    /**
     * This path is hyphenated while the other paths here use camelCase segments; it is sent
     * literally, so it has to be kept exactly as written.
     */
    override suspend fun upsertOpenMethod(request: IntellijOpenMethodUpsertRequest): IntellijOpenMethodUpsertResponse = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Post
            url {
                encodedPath = "/intellij/open-methods"
            }
            setJsonBody(request, IntellijOpenMethodUpsertRequest.serializer())
        }
        response.throwOnError()
        response.jsonBody(IntellijOpenMethodUpsertResponse.serializer())
    }
}
