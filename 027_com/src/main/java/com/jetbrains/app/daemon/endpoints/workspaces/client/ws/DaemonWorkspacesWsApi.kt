/*
 * Declares the subscription side of the workspaces endpoints: each call hands the caller's block a
 * ReceiveChannel of decoded messages. The DaemonClient extension builds DaemonWorkspacesWsApiImpl
 * over the client's apiHttpClient and passes it a retry callback.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client.ws

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.WorkspaceOpenMethods
import com.jetbrains.daemon.client.DaemonClient
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Most calls stream whole lists per message. The open call instead streams individual
 * OpenWorkspaceMessage values for one workspace, optionally through a chosen method.
 */
interface DaemonWorkspacesWsApi {
  /** Subscribe to workspace changes. */
  public suspend fun workspaces(block: suspend (ReceiveChannel<List<Workspace>>) -> Unit)

  /** Subscribe to open methods. */
  public suspend fun openMethods(
    workspaceId: String? = null,
    block: suspend (ReceiveChannel<List<OpenMethod>>) -> Unit,
  )

  /** Subscribe to open methods by workspace. */
  public suspend fun openMethodsByWorkspace(block: suspend (ReceiveChannel<List<WorkspaceOpenMethods>>) -> Unit)

  /** Open workspace */
  public suspend fun open(
    workspaceId: String,
    methodId: String? = null,
    block: suspend (ReceiveChannel<OpenWorkspaceMessage>) -> Unit,
  )
}

public fun DaemonClient.daemonWorkspacesWsApi(): DaemonWorkspacesWsApi = DaemonWorkspacesWsApiImpl(apiHttpClient) {
  // This trailing lambda becomes the implementation's onRetry callback; it suspends on the
  // receiving client's awaitConnected.
  awaitConnected()
}
