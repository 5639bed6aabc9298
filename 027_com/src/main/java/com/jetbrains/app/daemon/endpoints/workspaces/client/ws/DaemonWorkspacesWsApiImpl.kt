/*
 * Implements each subscription the same way: build a request path, pair clientJson with the
 * serializer for the expected message type, and delegate to clientWebSocketIn together with the
 * shared onRetry callback and the caller's block. Optional identifiers become URL-encoded query
 * parameters, while the workspace id in open is URL-encoded as a path segment. No state is kept
 * beyond the HttpClient and the callback given at construction.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client.ws

import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.WorkspaceOpenMethods
import io.ktor.client.HttpClient
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.serialization.builtins.ListSerializer

/**
 * onRetry is passed unchanged to every clientWebSocketIn call, so all four streams share one retry
 * callback.
 */
class DaemonWorkspacesWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Unit,
) : DaemonWorkspacesWsApi {
  override suspend fun workspaces(block: suspend (ReceiveChannel<List<Workspace>>) -> Unit) {
    httpClient.clientWebSocketIn(
      "/workspaces",
      InSerializers(clientJson, ListSerializer(Workspace.serializer())),
      onRetry,
      block,
    )
  }

  override suspend fun openMethods(workspaceId: String?, block: suspend (ReceiveChannel<List<OpenMethod>>) -> Unit) {
    httpClient.clientWebSocketIn(
      buildString {
        append("/workspaces/open-methods")
        val params = mutableListOf<String>()
        if (workspaceId != null) params.add("workspaceId=" + workspaceId.encodeURLParameter())
        // The '?' is appended only when a parameter was added: a null workspaceId yields
        // /workspaces/open-methods, while "w1" yields /workspaces/open-methods?workspaceId=w1.
        if (params.isNotEmpty()) {
          append('?')
          append(params.joinToString("&"))
        }
      },
      InSerializers(clientJson, ListSerializer(OpenMethod.serializer())),
      onRetry,
      block,
    )
  }

  override suspend fun openMethodsByWorkspace(block: suspend (ReceiveChannel<List<WorkspaceOpenMethods>>) -> Unit) {
    httpClient.clientWebSocketIn(
      "/workspaces/open-methods-by-workspace",
      InSerializers(clientJson, ListSerializer(WorkspaceOpenMethods.serializer())),
      onRetry,
      block,
    )
  }

  /**
   * Unlike the other three streams, this one decodes each message as a single OpenWorkspaceMessage
   * rather than a list.
   */
  override suspend fun open(workspaceId: String, methodId: String?, block: suspend (ReceiveChannel<OpenWorkspaceMessage>) -> Unit) {
    httpClient.clientWebSocketIn(
      buildString {
        // The workspace id goes into the path, not the query. With workspaceId "w1" and methodId
        // "m2" the path is /workspaces/w1/open?methodId=m2, and with a null methodId it ends at
        // /open.
        append("/workspaces/" + workspaceId.encodeURLPathPart() + "/open")
        val params = mutableListOf<String>()
        if (methodId != null) params.add("methodId=" + methodId.encodeURLParameter())
        if (params.isNotEmpty()) {
          append('?')
          append(params.joinToString("&"))
        }
      },
      InSerializers(clientJson, OpenWorkspaceMessage.serializer()),
      onRetry,
      block,
    )
  }
}
