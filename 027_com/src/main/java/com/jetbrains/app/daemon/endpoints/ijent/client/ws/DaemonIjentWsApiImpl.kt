/*
 * Implements the status watch by opening an inbound websocket on the daemon's HTTP client. Each
 * frame is decoded from JSON into IjentDeploymentStatus, and the resulting channel is handed to
 * the caller's block.
 */
package com.jetbrains.app.daemon.endpoints.ijent.client.ws

import com.jetbrains.app.daemon.endpoints.ijent.shared.ws.IjentDeploymentStatus
import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import io.ktor.client.HttpClient
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.channels.ReceiveChannel

internal class DaemonIjentWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Any?,
) : DaemonIjentWsApi {
  override suspend fun status(
    sessionId: String,
    block: suspend ReceiveChannel<IjentDeploymentStatus>.() -> Any?,
  ) {
    // encodeURLPathPart escapes characters such as '/' or spaces, so any session id stays a single
    // path segment of the status URL.
    httpClient.clientWebSocketIn(
      "/ijent/status/${sessionId.encodeURLPathPart()}",
      InSerializers(clientJson, IjentDeploymentStatus.serializer()),
      onRetry = onRetry,
      block,
    )
  }

}
