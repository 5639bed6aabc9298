/*
 * Declares the client-side contract for the daemon's remote-development WebSocket streams. Each
 * method opens one stream and hands it to a suspending block supplied by the caller. Two-way
 * streams give the block a receive channel for daemon messages and a send channel for outgoing
 * messages. One-way streams give only a receive channel. Optional Boolean flags default to null.
 */
package com.jetbrains.app.daemon.endpoints.remDev.client.ws

import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.AgentDeploymentEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.BackendDeploymentEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.ClientToDaemonMessage
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DaemonToClientMessage
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DeploymentControlCommand
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DeploymentControlEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.EnvironmentOpenProjects
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.InternalFrontendDownloadEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemDevPrepareAndLaunchIdeRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemDevPrepareAndLaunchIdeResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemoteLogCollectionEvent

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

interface DaemonRemDevWsApi {

  /**
   * Two-way session keyed by clientSessionId. If reportDeploymentInfo is left null, it is left out
   * of the request rather than sent as false.
   */
  suspend fun clientConnection(
    clientSessionId: String,
    reportDeploymentInfo: Boolean? = null,
    block: suspend (`input`: ReceiveChannel<DaemonToClientMessage>, `output`: SendChannel<ClientToDaemonMessage>) -> Unit,
  )


  /**
   * Two-way stream with no identifier argument: the block receives
   * RemDevPrepareAndLaunchIdeResponse values and sends RemDevPrepareAndLaunchIdeRequest values.
   */
  suspend fun prepareAndLaunchIde(
    reportDeploymentKey: Boolean? = null,
    block: suspend (`input`: ReceiveChannel<RemDevPrepareAndLaunchIdeResponse>, `output`: SendChannel<RemDevPrepareAndLaunchIdeRequest>) -> Unit,
  )


  /**
   * One-way feed of backend deployment events, selected by both a connection handle and a tool id.
   */
  suspend fun deploymentStatus(
    connectionHandle: String,
    toolId: String,
    block: suspend (`input`: ReceiveChannel<BackendDeploymentEvent>) -> Unit,
  )


  /**
   * Delivers the same BackendDeploymentEvent type as deploymentStatus, but selects the stream by
   * deployment id instead of handle and tool.
   */
  suspend fun deploymentStatusEvents(
    deploymentId: String,
    block: suspend (`input`: ReceiveChannel<BackendDeploymentEvent>) -> Unit,
  )


  /**
   * Two-way control channel for one deployment: the block receives DeploymentControlEvent values
   * and sends DeploymentControlCommand values.
   */
  suspend fun deploymentControl(
    deploymentId: String,
    receiveSshPrompts: Boolean? = null,
    block: suspend (`input`: ReceiveChannel<DeploymentControlEvent>, `output`: SendChannel<DeploymentControlCommand>) -> Unit,
  )


  suspend fun internalFrontendDownload(
    buildNumber: String,
    block: suspend (`input`: ReceiveChannel<InternalFrontendDownloadEvent>) -> Unit,
  )


  suspend fun agentDeploymentStatus(
    connectionHandle: String,
    block: suspend (`input`: ReceiveChannel<AgentDeploymentEvent>) -> Unit,
  )


  suspend fun collectRemoteLogs(
    connectionHandle: String,
    block: suspend (`input`: ReceiveChannel<RemoteLogCollectionEvent>) -> Unit,
  )


  suspend fun collectRemoteLogsForWorkspace(
    workspaceId: String,
    block: suspend (`input`: ReceiveChannel<RemoteLogCollectionEvent>) -> Unit,
  )


  /**
   * Each element received is a whole list of EnvironmentOpenProjects, not one project at a time.
   */
  suspend fun openProjects(block: suspend (`input`: ReceiveChannel<List<EnvironmentOpenProjects>>) -> Unit)
}
