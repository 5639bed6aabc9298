/*
 * Implements the daemon's workspaces client calls over a shared Ktor HttpClient, with no other
 * state. Each method builds one request with an HTTP method, a raw encoded path and optional query
 * parameters or JSON body. Every call runs inside handleExceptions and checks the status with
 * throwOnError before any body is read. Write calls return nothing, while list calls decode a JSON
 * array with the model's serializer.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBodyOrNull
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethodUsagesBatchInsertRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Root
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.SetDefaultOpenMethodRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.SetWorkspaceFavoriteRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath
import kotlinx.serialization.builtins.ListSerializer

/**
 * The injected client is reused by every call, and this class adds no state of its own.
 */
internal class DaemonWorkspacesApiImpl(
    private val httpClient: HttpClient,
) : DaemonWorkspacesApi {

    override suspend fun batchInsertOpenMethodUsages(
        request: OpenMethodUsagesBatchInsertRequest,
    ) {
        handleExceptions {
            // Only the status of this response is checked with throwOnError, and its body is never
            // read.
            httpClient.request {
                method = HttpMethod.Post
                url {
                    // Assigning encodedPath means the path is used as already encoded, so literal
                    // paths here must not need escaping.
                    encodedPath = "/workspaces/open-method-usages/batch"
                }
                // The whole batch goes in one JSON body, serialized with the request type's own
                // serializer.
                setJsonBody(request, OpenMethodUsagesBatchInsertRequest.serializer())
            }.throwOnError()
        }
    }

    override suspend fun deleteOpenMethod(
        id: String,
    ) {
        handleExceptions {
            httpClient.request {
                method = HttpMethod.Delete
                url {
                    // The id is percent-encoded before it replaces the placeholder, so an id such
                    // as "a/b" becomes "a%2Fb" and stays one path segment instead of adding a new
                    // one.
                    encodedPath = "/workspaces/open-methods/{id}".replace(
                        "{id}",
                        id.encodeURLPathPart()
                    )
                }
            }.throwOnError()
        }
    }

    override suspend fun deleteWorkspace(
        id: String,
    ) {
        handleExceptions {
            httpClient.request {
                method = HttpMethod.Delete
                url {
                    // Uses the same placeholder substitution as deleteOpenMethod, so the encoded
                    // id fills exactly one segment.
                    encodedPath = "/workspaces/{id}".replace("{id}", id.encodeURLPathPart())
                }
            }.throwOnError()
        }
    }

    override suspend fun listOpenMethods(
        id: List<String>?,
        workspaceId: String?,
    ): List<OpenMethod> {
        return handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Get
                url {
                    encodedPath = "/workspaces/open-methods"
                    // A null id list adds no id filter, and so does an empty list. Each element
                    // becomes a repeated "id" parameter, so ["a", "b"] yields ?id=a&id=b.
                    if (id != null) {
                        for (v in id) {
                            parameters.append("id", v)
                        }
                    }
                    // A null workspaceId adds no parameter, so the two filters are independent.
                    if (workspaceId != null) {
                        parameters.append("workspaceId", workspaceId)
                    }
                }
            }
            // The status is checked before decoding, so an error response is never parsed as a
            // list of open methods.
            response.throwOnError()
            response.jsonBody(ListSerializer(OpenMethod.serializer()))
        }
    }

    override suspend fun listWorkspaceRoots(
        id: String,
    ): List<Root>? {
        return handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Get
                url {
                    encodedPath = "/workspaces/{id}/roots".replace("{id}", id.encodeURLPathPart())
                }
            }
            response.throwOnError()
            // Unlike the other list calls this uses jsonBodyOrNull, matching the nullable return
            // type of this method.
            response.jsonBodyOrNull(ListSerializer(Root.serializer()))
        }
    }

    override suspend fun listWorkspaces(
        id: List<String>?,
    ): List<Workspace> {
        return handleExceptions {
            val response = httpClient.request {
                method = HttpMethod.Get
                url {
                    encodedPath = "/workspaces"
                    // The id filter is built the same way as in listOpenMethods, with each id as
                    // its own repeated query parameter.
                    if (id != null) {
                        for (v in id) {
                            parameters.append("id", v)
                        }
                    }
                }
            }
            response.throwOnError()
            response.jsonBody(ListSerializer(Workspace.serializer()))
        }
    }

    override suspend fun setDefaultOpenMethod(
        id: String,
        request: SetDefaultOpenMethodRequest,
    ) {
        handleExceptions {
            httpClient.request {
                method = HttpMethod.Put
                url {
                    encodedPath = "/workspaces/{id}/default-open-method".replace(
                        "{id}",
                        id.encodeURLPathPart()
                    )
                }
                // The id goes in the path and the new default is sent as the JSON body of a PUT.
                setJsonBody(request, SetDefaultOpenMethodRequest.serializer())
            }.throwOnError()
        }
    }

    override suspend fun setWorkspaceFavorite(
        id: String,
        request: SetWorkspaceFavoriteRequest,
    ) {
        handleExceptions {
            httpClient.request {
                method = HttpMethod.Put
                url {
                    // The encoded id goes into the path, and the favorite request is sent as the
                    // JSON body below.
                    encodedPath = "/workspaces/{id}/favorite".replace("{id}", id.encodeURLPathPart())
                }
                setJsonBody(request, SetWorkspaceFavoriteRequest.serializer())
            }.throwOnError()
        }
    }
}
