/*
 * Implements DaemonRemDevWsApi over a Ktor HttpClient by turning each call's arguments into a
 * "/rem-dev/..." path and passing it to clientWebSocketInOut or clientWebSocketIn. Path arguments
 * are percent-encoded as path parts. Non-null Boolean flags become query parameters, and null
 * flags add nothing. Each call pairs clientJson with the serializers for that endpoint's message
 * types, then forwards the shared onRetry callback and the caller's block unchanged. The class
 * keeps no mutable state between calls.
 */
package com.jetbrains.app.daemon.endpoints.remDev.client.ws

import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.AgentDeploymentEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.BackendDeploymentEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.ClientToDaemonMessage
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.ClientToDaemonMessageSerializer
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DaemonToClientMessage
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DeploymentControlCommand
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DeploymentControlCommandSerializer
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.DeploymentControlEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.EnvironmentOpenProjects
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.InternalFrontendDownloadEvent
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemDevPrepareAndLaunchIdeRequest
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemDevPrepareAndLaunchIdeResponse
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.RemoteLogCollectionEvent
import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketInOut
import com.jetbrains.app.daemon.endpoints.runtime.shared.InOutSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson

import io.ktor.client.HttpClient
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLPathPart

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.builtins.ListSerializer

/**
 * httpClient and onRetry are fixed at construction and shared by every endpoint. onRetry is never
 * invoked in this class; it is only passed on to the socket helpers.
 */
public class DaemonRemDevWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Unit,
) : DaemonRemDevWsApi {
  override suspend fun clientConnection(
    clientSessionId: String,
    reportDeploymentInfo: Boolean?,
    block: suspend (`input`: ReceiveChannel<DaemonToClientMessage>, `output`: SendChannel<ClientToDaemonMessage>) -> Unit,
  ) {
    val sb = StringBuilder()
    sb.append("/rem-dev/client-connection/")
    // Encoded as a path part so that characters such as spaces or '?' in the id stay inside this
    // segment instead of ending the path.
    sb.append(clientSessionId.encodeURLPathPart())
    // Collects "name=value" pairs. With reportDeploymentInfo = true the result is
    // ["reportDeploymentInfo=true"]; with null it is empty.
    val queryParams = buildList<String> {
      if (reportDeploymentInfo != null) {
        add("reportDeploymentInfo=" + reportDeploymentInfo.toString().encodeURLParameter())
      }
    }
    // The '?' is added only when a parameter exists. A null flag yields exactly
    // "/rem-dev/client-connection/<id>", while true yields
    // "/rem-dev/client-connection/<id>?reportDeploymentInfo=true".
    if (queryParams.isNotEmpty()) {
      sb.append('?')
      sb.append(queryParams.joinToString("&"))
    }
    // Incoming frames are decoded as DaemonToClientMessage and outgoing ones are encoded with
    // ClientToDaemonMessageSerializer, both through clientJson.
    httpClient.clientWebSocketInOut(
      sb.toString(),
      InOutSerializers(
        clientJson,
        DaemonToClientMessage.serializer(),
        ClientToDaemonMessageSerializer,
      ),
      onRetry,
      block,
    )
  }

  override suspend fun prepareAndLaunchIde(
    reportDeploymentKey: Boolean?,
    block: suspend (`input`: ReceiveChannel<RemDevPrepareAndLaunchIdeResponse>, `output`: SendChannel<RemDevPrepareAndLaunchIdeRequest>) -> Unit,
  ) {
    val sb = StringBuilder()
    // There is no path argument here; the only variable part is the optional reportDeploymentKey
    // query flag, built the same way as in clientConnection.
    sb.append("/rem-dev/prepare-and-launch-ide")
    val queryParams = buildList<String> {
      if (reportDeploymentKey != null) {
        add("reportDeploymentKey=" + reportDeploymentKey.toString().encodeURLParameter())
      }
    }
    if (queryParams.isNotEmpty()) {
      sb.append('?')
      sb.append(queryParams.joinToString("&"))
    }
    // Decoding uses the response type and encoding uses the request type, matching the channel
    // order in block: input first, output second.
    httpClient.clientWebSocketInOut(
      sb.toString(),
      InOutSerializers(
        clientJson,
        RemDevPrepareAndLaunchIdeResponse.serializer(),
        RemDevPrepareAndLaunchIdeRequest.serializer(),
      ),
      onRetry,
      block,
    )
  }

  override suspend fun deploymentStatus(
    connectionHandle: String,
    toolId: String,
    block: suspend (`input`: ReceiveChannel<BackendDeploymentEvent>) -> Unit,
  ) {
    val sb = StringBuilder()
    // Two encoded segments are joined by "/": handle "h1" and tool "t1" give
    // "/rem-dev/deployment-status/h1/t1".
    sb.append("/rem-dev/deployment-status/")
    sb.append(connectionHandle.encodeURLPathPart())
    sb.append("/")
    sb.append(toolId.encodeURLPathPart())
    // One-way stream: only a decoder is given, so block receives BackendDeploymentEvent values and
    // gets no send channel.
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, BackendDeploymentEvent.serializer()),
      onRetry,
      block,
    )
  }

  override suspend fun deploymentStatusEvents(deploymentId: String,
                                              block: suspend (ReceiveChannel<BackendDeploymentEvent>) -> Unit) {
    val sb = StringBuilder()
    // Uses the deployment id as the middle segment, so id "d1" gives
    // "/rem-dev/deployment/d1/status-events".
    sb.append("/rem-dev/deployment/")
    sb.append(deploymentId.encodeURLPathPart())
    sb.append("/status-events")
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, BackendDeploymentEvent.serializer()),
      onRetry,
      block,
    )
  }


  override suspend fun deploymentControl(
    deploymentId: String,
    receiveSshPrompts: Boolean?,
    block: suspend (`input`: ReceiveChannel<DeploymentControlEvent>, `output`: SendChannel<DeploymentControlCommand>) -> Unit,
  ) {
    val sb = StringBuilder()
    sb.append("/rem-dev/deployment/")
    sb.append(deploymentId.encodeURLPathPart())
    // Shares the "/rem-dev/deployment/<id>" prefix with the status-events stream, plus a
    // "/control" suffix. receiveSshPrompts = false still sends "?receiveSshPrompts=false", unlike
    // null, which sends nothing.
    sb.append("/control")
    val queryParams = buildList<String> {
      if (receiveSshPrompts != null) {
        add("receiveSshPrompts=" + receiveSshPrompts.toString().encodeURLParameter())
      }
    }
    if (queryParams.isNotEmpty()) {
      sb.append('?')
      sb.append(queryParams.joinToString("&"))
    }
    // Commands go out through DeploymentControlCommandSerializer rather than a generated
    // serializer() call.
    httpClient.clientWebSocketInOut(
      sb.toString(),
      InOutSerializers(
        clientJson,
        DeploymentControlEvent.serializer(),
        DeploymentControlCommandSerializer,
      ),
      onRetry,
      block,
    )
  }

  override suspend fun internalFrontendDownload(
    buildNumber: String,
    block: suspend (`input`: ReceiveChannel<InternalFrontendDownloadEvent>) -> Unit,
  ) {
    val sb = StringBuilder()
    sb.append("/rem-dev/internal/frontend-download/")
    // The build number is encoded as a single path segment after "frontend-download/".
    sb.append(buildNumber.encodeURLPathPart())
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, InternalFrontendDownloadEvent.serializer()),
      onRetry,
      block,
    )
  }

  override suspend fun agentDeploymentStatus(connectionHandle: String,
                                             block: suspend (ReceiveChannel<AgentDeploymentEvent>) -> Unit) {
    val sb = StringBuilder()
    // Keyed only by connection handle and decoded as AgentDeploymentEvent; unlike
    // deploymentStatus, there is no tool segment.
    sb.append("/rem-dev/agent-deployment-status/")
    sb.append(connectionHandle.encodeURLPathPart())
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, AgentDeploymentEvent.serializer()),
      onRetry,
      block,
    )
  }

  override suspend fun collectRemoteLogs(
    connectionHandle: String,
    block: suspend (`input`: ReceiveChannel<RemoteLogCollectionEvent>) -> Unit,
  ) {
    val sb = StringBuilder()
    sb.append("/rem-dev/collect-remote-logs/")
    sb.append(connectionHandle.encodeURLPathPart())
    // Decodes RemoteLogCollectionEvent, the same type as collectRemoteLogsForWorkspace; the two
    // differ only in path prefix and in which id fills the segment.
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, RemoteLogCollectionEvent.serializer()),
      onRetry,
      block,
    )
  }


  override suspend fun collectRemoteLogsForWorkspace(
    workspaceId: String,
    block: suspend (`input`: ReceiveChannel<RemoteLogCollectionEvent>) -> Unit,
  ) {
    val sb = StringBuilder()
    // Uses the workspace id where collectRemoteLogs uses a connection handle.
    sb.append("/rem-dev/collect-remote-logs-for-workspace/")
    sb.append(workspaceId.encodeURLPathPart())
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, RemoteLogCollectionEvent.serializer()),
      onRetry,
      block,
    )
  }

  override suspend fun openProjects(block: suspend (`input`: ReceiveChannel<List<EnvironmentOpenProjects>>) -> Unit) {
    val sb = StringBuilder()
    sb.append("/rem-dev/open-projects")
    // ListSerializer makes every incoming frame decode as one JSON array of
    // EnvironmentOpenProjects, matching the List type that block receives.
    httpClient.clientWebSocketIn(
      sb.toString(),
      InSerializers(clientJson, ListSerializer(EnvironmentOpenProjects.serializer())),
      onRetry,
      block,
    )
  }
}
