// Stand-in for the ktor HTTP client library: WebSocket sessions, opened through the JDK's java.net.http.WebSocket
package io.ktor.client.plugins.websocket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import java.net.URI
import java.net.http.WebSocket
import java.nio.ByteBuffer
import java.util.concurrent.CompletionStage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch

class WebSocketsConfig {
    /**
     * Ignored: prepare never runs the config block and the session sends no pings, whereas ktor
     * pings at this interval when it is set.
     */
    var pingIntervalMillis: Long = 0
}

object WebSockets : HttpClientPlugin<WebSocketsConfig, WebSockets> {
    override fun prepare(block: WebSocketsConfig.() -> Unit): WebSockets = this
}

class DefaultClientWebSocketSession internal constructor(
    val incoming: ReceiveChannel<Frame>,
    val outgoing: SendChannel<Frame>,
    val closeReason: Deferred<CloseReason?>,
)

/** Opens a WebSocket to [urlString] (resolved against the client's default request, http turned into ws) and runs [block] in it. */
suspend fun HttpClient.webSocket(
    urlString: String,
    request: HttpRequestBuilder.() -> Unit = {},
    block: suspend DefaultClientWebSocketSession.() -> Unit,
) {
    val builder = HttpRequestBuilder().apply { url(urlString); request() }
    val http = resolveUrl(builder.url)
    val uri = URI(http.toString().replaceFirst(Regex("^http"), "ws"))
    val incoming = Channel<Frame>(Channel.UNLIMITED)
    val closeReason = CompletableDeferred<CloseReason?>()
    val listener = object : WebSocket.Listener {
        private val text = StringBuilder()

        override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
            text.append(data)
            if (last) {
                incoming.trySend(Frame.Text(text.toString()))
                text.setLength(0)
            }
            webSocket.request(1)
            return null
        }

        override fun onBinary(webSocket: WebSocket, data: ByteBuffer, last: Boolean): CompletionStage<*>? {
            val bytes = ByteArray(data.remaining()).also { data.get(it) }
            incoming.trySend(Frame.Binary(last, bytes))
            webSocket.request(1)
            return null
        }

        override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
            closeReason.complete(CloseReason(statusCode.toShort(), reason))
            incoming.close()
            return null
        }

        override fun onError(webSocket: WebSocket, error: Throwable) {
            closeReason.complete(null)
            incoming.close(error)
        }
    }
    val wsBuilder = jdkClient.newWebSocketBuilder()
    for ((name, values) in builder.headers.entries()) values.forEach { wsBuilder.header(name, it) }
    val ws = wsBuilder.buildAsync(uri, listener).await()
    val outgoing = Channel<Frame>()
    try {
        coroutineScope {
            val pump = launch {
                for (frame in outgoing) {
                    when (frame) {
                        is Frame.Text -> ws.sendText(frame.data.decodeToString(), frame.fin).await()
                        is Frame.Binary -> ws.sendBinary(ByteBuffer.wrap(frame.data), frame.fin).await()
                        is Frame.Close -> {
                            val code = if (frame.data.size >= 2) ((frame.data[0].toInt() and 0xff) shl 8) or (frame.data[1].toInt() and 0xff) else WebSocket.NORMAL_CLOSURE
                            ws.sendClose(code, frame.data.drop(2).toByteArray().decodeToString()).await()
                        }
                    }
                }
            }
            DefaultClientWebSocketSession(incoming, outgoing, closeReason).block()
            outgoing.close()
            pump.join()
        }
        // the peer's close may shut the output between the check and the send: then it is closed as wanted
        if (!ws.isOutputClosed) try { ws.sendClose(WebSocket.NORMAL_CLOSURE, "").await() } catch (e: java.io.IOException) {}
    } finally {
        outgoing.close()
        if (!ws.isInputClosed) ws.abort()
    }
}
