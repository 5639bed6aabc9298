/*
 * Declares the client call for watching an IJent deployment's status, where the caller's block
 * consumes a channel of status updates for one session.
 */
package com.jetbrains.app.daemon.endpoints.ijent.client.ws

import com.jetbrains.app.daemon.endpoints.ijent.shared.ws.IjentDeploymentStatus
import kotlinx.coroutines.channels.ReceiveChannel

/** Подключиться и следить за статусом IJent-а. */
interface DaemonIjentWsApi {
  suspend fun status(
    sessionId: String,
    block: suspend ReceiveChannel<IjentDeploymentStatus>.() -> Any?,
  )
}
