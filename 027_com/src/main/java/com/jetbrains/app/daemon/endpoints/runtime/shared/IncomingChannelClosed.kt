/*
 * Cancellation raised when the incoming WebSocket channel closes, carrying the optional close
 * reason.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import io.ktor.websocket.CloseReason

import java.util.concurrent.CancellationException

class IncomingChannelClosed(
    val reason: CloseReason?,
) : CancellationException("Incoming channel closed with reason: $reason")
