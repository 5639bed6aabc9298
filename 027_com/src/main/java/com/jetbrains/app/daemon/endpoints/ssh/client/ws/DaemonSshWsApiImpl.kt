/*
 * Opens the SSH event WebSocket for one connection handle and gives the caller's block two
 * channels: incoming SshEventMessage values and outgoing PromptResponse values, both carried as
 * JSON using clientJson. Waiting before a retry is left to the injected onRetry.
 */
package com.jetbrains.app.daemon.endpoints.ssh.client.ws

import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketInOut
import com.jetbrains.app.daemon.endpoints.runtime.shared.InOutSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.SshEventMessage

import io.ktor.client.HttpClient
import io.ktor.http.encodeURLPathPart

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

class DaemonSshWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Unit,
) : DaemonSshWsApi {
  override suspend fun events(
    connectionHandle: String,
    block: suspend (ReceiveChannel<SshEventMessage>, SendChannel<PromptResponse>) -> Unit,
  ) {
    // The handle is percent-encoded as a single path segment, so its characters cannot change the
    // route.
    httpClient.clientWebSocketInOut(
      path = "/ssh/events/${connectionHandle.encodeURLPathPart()}",
      onRetry = onRetry,
      serializers = InOutSerializers(clientJson, SshEventMessage.serializer(), PromptResponse.serializer()),
      block = block,
    )
  }
}
