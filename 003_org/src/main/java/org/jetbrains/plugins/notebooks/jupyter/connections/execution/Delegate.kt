/*
 * Turns a WebSocket connection into a coroutine-friendly connect and a stream of parsed Jupyter
 * messages. connect stores a pending continuation and starts the socket, and the first of onOpen,
 * onClose or onError to fire resumes it exactly once. A successful handshake yields 101, a close
 * yields an HTTP status parsed from the reason or a failure, and an error yields a failure. Text
 * and binary frames are wrapped, parsed with a protocol schema and handed to the onMessage
 * callback on the socket thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.diagnostic.debug
import com.intellij.util.concurrency.AppExecutorUtil
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.BytesWebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.StringWebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterSSLWrapper
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getObfuscated
import org.jetbrains.plugins.notebooks.jupyter.execution.JupyterRunningNotebookTracker

/**
 * [WebSocketClient] that parses incoming frames into Jupyter messages and resumes the pending connect continuation.
 */
internal class Delegate(
  private val traceId: Long,
  uri: URI,
  headers: Map<String, String>,
  private val onMessage: (JupyterMessage) -> Unit,
): WebSocketClient(uri, headers) {

  /**
   * Holds the pending connect continuation; getAndSet(null) in the callbacks lets only the first
   * event resume it, and later events find null and do nothing, since resuming a continuation
   * twice throws.
   */
  private val continuation = AtomicReference<CancellableContinuation<Int>?>(null)

  /**
   * The continuation is stored before super.connect() because open, close and error callbacks come
   * from the socket thread and may fire at once.
   */
  fun connect(continuation: CancellableContinuation<Int>) {
    this.continuation.set(continuation)
    // Only wss connections get a host-specific SSL socket factory, set before connecting; plain ws
    // keeps the library default.
    if (uri.scheme == "wss") {
      val sslSocketFactory = JupyterSSLWrapper.instance.sslSocketFactory(uri.host)
      setSocketFactory(sslSocketFactory)
    }
    super.connect()
  }

  override fun run() {
    // refresh running notebooks shortly after the socket thread starts
    val tracker = JupyterRunningNotebookTracker.getInstance()
    // The refresh is scheduled on the shared executor so the socket thread is not blocked, and it
    // runs two seconds later whether or not the connection succeeds.
    AppExecutorUtil.getAppScheduledExecutorService().schedule({ tracker.refresh() }, 2, TimeUnit.SECONDS)
    // The library's socket loop, which returns only when the connection ends.
    super.run()
  }

  override fun toString(): String {
    return "${JupyterWebSocketClient::class.java.simpleName}\$${javaClass.simpleName}(uri=${getObfuscated(uri)})@${System.identityHashCode(this)}"
  }

  override fun onOpen(handshakedata: ServerHandshake?) {
    LOG.debug { "#$traceId Received onOpen() for $this" }
    // 101 is the HTTP Switching Protocols status that a successful WebSocket upgrade returns.
    continuation.getAndSet(null)?.resume(101)
  }

  override fun onClose(code: Int, reason: String?, remote: Boolean) {
    LOG.info("#$traceId Received onClose($code, \"$reason\", $remote) for $this")
    // runCatching turns the thrown exception into a failed resume; any reason that doesn't match
    // the pattern, including a null reason matched as empty, fails with a message built from code,
    // reason and remote.
    continuation.getAndSet(null)?.resumeWith(kotlin.runCatching {
      // "Invalid status code received: 200 Status line: HTTP/1.1 200 Connection established" -> 200
      val details = Regex("Invalid status code received: (\\d+) Status line: .*").matchEntire(reason ?: "")
                    ?: throw JupyterExecutionException(buildOnCloseMessage(code, reason, remote))
      // Group 1 holds only digits; a number too large for Int throws inside runCatching and also
      // becomes a failed resume.
      details.groupValues[1].toInt()
    })
  }

  override fun onMessage(message: String) {
    val msg = StringWebSocketMessage(message)
    if (LOG.isTraceEnabled) LOG.trace("#$traceId Received from websocket $uri: $msg")
    processMessage(msg)
  }

  /**
   * A parse error or an exception from the onMessage callback is logged with the trace id and
   * rethrown to the socket library.
   */
  private fun processMessage(msg: WebSocketMessage) {
    try {
      val mapper = JupyterProtocolSchemaFactory.createSchema()
      val message = JupyterMessageBase.parse(msg, mapper)
      onMessage(message)
    } catch (ex: Throwable) {
      LOG.error("#$traceId An error happened during processing a message", ex)
      throw ex
    }
  }

  /**
   * Binary frames take the same parse-and-dispatch path as text frames.
   */
  override fun onMessage(message: ByteBuffer) {
    val msg = BytesWebSocketMessage(message)
    if (LOG.isTraceEnabled) LOG.trace("#$traceId Received from websocket $uri: $msg")
    processMessage(msg)
  }

  override fun onError(exception: Exception) {
    LOG.info("#$traceId Received onError($exception) for $this", exception)
    // The error is wrapped with its message and cause kept, so the connect caller receives a
    // closed-client exception.
    continuation.getAndSet(null)?.resumeWithException(JupyterWebSocketClientClosedException(exception.message, exception))
  }

  override fun close() {
    LOG.debug { "#$traceId Close $this" }
    super.close()
  }
}
