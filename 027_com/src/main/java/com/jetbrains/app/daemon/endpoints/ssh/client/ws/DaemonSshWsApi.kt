package com.jetbrains.app.daemon.endpoints.ssh.client.ws

import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.SshEventMessage
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * WebSocket counterpart of DaemonSshApi: the events of one connection in, the answers to its prompts out.
 */
interface DaemonSshWsApi {
  suspend fun events(
    connectionHandle: String,
    block: suspend (ReceiveChannel<SshEventMessage>, SendChannel<PromptResponse>) -> Unit,
  )
}
