/*
 * Declares the client calls for the daemon's system WebSocket endpoints. One exchanges echo
 * messages in both directions. The other only receives URL-handling messages for a given process
 * id.
 */
package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.app.daemon.endpoints.system.shared.ws.EchoMessage
import com.jetbrains.app.daemon.endpoints.system.shared.ws.UrlHandlingMessage
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

public interface DaemonSystemWsApi {
    public suspend fun echo(block: suspend (input: ReceiveChannel<EchoMessage>, output: SendChannel<EchoMessage>) -> Unit)

    public suspend fun eventsHandleUri(
        processId: Long,
        block: suspend (input: ReceiveChannel<UrlHandlingMessage>) -> Unit,
    )
}
