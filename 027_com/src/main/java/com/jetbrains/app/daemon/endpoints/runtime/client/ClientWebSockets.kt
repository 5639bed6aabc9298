package com.jetbrains.app.daemon.endpoints.runtime.client

import com.jetbrains.app.daemon.endpoints.runtime.shared.Duplex
import com.jetbrains.app.daemon.endpoints.runtime.shared.Serializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.WsDuplexSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.channelInOut
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import java.io.IOException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope

/**
 * Receive-only socket at [path]: text frames are decoded with [serializers] and handed to [block].
 */
suspend fun <I> HttpClient.clientWebSocketIn(
  path: String,
  serializers: Serializers<I, Nothing>,
  onRetry: suspend () -> Any?,
  block: suspend (ReceiveChannel<I>) -> Any?,
): Unit = clientWebSocket(path, serializers, onRetry) { duplex -> block(duplex.incoming) }

/**
 * Two-way socket at [path]: text frames in and out, encoded and decoded with [serializers].
 */
suspend fun <I, O> HttpClient.clientWebSocketInOut(
  path: String,
  serializers: Serializers<I, O>,
  onRetry: suspend () -> Any?,
  block: suspend (ReceiveChannel<I>, SendChannel<O>) -> Any?,
): Unit = clientWebSocket(path, serializers, onRetry) { duplex -> block(duplex.incoming, duplex.outgoing) }

/**
 * A socket that cannot be opened (the daemon is gone) calls [onRetry], which waits for the client to
 * reconnect, and is opened once more; a second failure goes to the caller.
 */
private suspend fun <I, O> HttpClient.clientWebSocket(
  path: String,
  serializers: Serializers<I, O>,
  onRetry: suspend () -> Any?,
  block: suspend (Duplex<I, O>) -> Any?,
) {
  var retried = false
  while (true) {
    var opened = false
    try {
      webSocket(path) {
        opened = true
        coroutineScope {
          val texts = produce<Frame.Text> {
            for (frame in incoming) {
              if (frame is Frame.Text) send(frame)
            }
          }
          channelInOut(Duplex(texts, outgoing), WsDuplexSerializers(serializers)) { duplex -> block(duplex) }
          texts.cancel()
        }
      }
      return
    } catch (e: IOException) {
      if (opened || retried) throw e
    }
    retried = true
    onRetry()
  }
}
