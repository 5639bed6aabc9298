/*
 * Wraps a java_websocket client so that several threads can share one Jupyter connection, which is
 * rebuilt when needed. One ReentrantLock guards the connection status, the last failure and the
 * current inner socket, and a condition on that lock wakes waiting senders whenever the status
 * changes. send connects on demand from DISCONNECTED and waits while the status is CONNECTING; if
 * the write hits a not-connected error, it discards the inner client and connects a fresh one.
 * Socket callbacks move the status to CONNECTED or DISCONNECTED, then forward to the constructor's
 * lambdas outside the lock. After close sets CLOSED, every send throws.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.ssl.CertificateManager
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.net.URI
import java.nio.ByteBuffer
import java.nio.channels.NotYetConnectedException
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.BytesWebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.StringWebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage

class JupyterWebSocketClientImpl(
  private val serverUri: URI,
  private val headers: Map<String, String>,
  val onOpen: (WebSocketClient, ServerHandshake?) -> Unit = { _, _ -> },
  val onClose: (WebSocketClient, Int, String?) -> Unit = { _, _, _ -> },
  val onMessage: (WebSocketMessage) -> Unit = { },
  val onError: (WebSocketClient, Exception?) -> Unit = { _, _ -> },
) : JupyterWebSocketClient {

  // The lock is taken interruptibly, so a blocked caller can be interrupted; the finally releases
  // it even on an exception or on a non-local return from the inlined action, as the callbacks
  // below use.
  private inline fun <T> withLockInterruptibly(lock: Lock, action: () -> T): T {
    lock.lockInterruptibly()

    try {
      return action()
    } finally {
      lock.unlock()
    }
  }

  private val lock = ReentrantLock()
  // Signalled after each status change made under the lock; waitForConnectionAndSend awaits it.
  private val statusChanged = lock.newCondition()

  private var status = ConnectionStatus.DISCONNECTED
    set(value) {
      if (LOG.isDebugEnabled) {
        LOG.debug("Connection status changed from $field to $value for $this")
      }
      field = value
    }
  // Failure recorded by onClose or onError and rethrown by a waiting send when the status settles
  // at DISCONNECTED.
  private var exception: Exception? = null
  // Replaced on every reconnect; callbacks from a replaced instance are ignored through its
  // isDisposed flag.
  private var webSocketClient = WebSocketClientImpl(serverUri)

  override fun send(content: WebSocketMessage) {
    if (LOG.isDebugEnabled) {
      LOG.debug("Send $content to websocket $serverUri")
    }

    withLockInterruptibly(lock) {
      checkStatusIsNotClosed()

      // From DISCONNECTED, for example on the first send, the send itself starts a connection and
      // then waits for it below.
      if (status == ConnectionStatus.DISCONNECTED) {
        status = ConnectionStatus.CONNECTING
        statusChanged.signalAll()
        initiateWebSocketReconnection()
      }

      // If the socket drops between the wait and the write, the library throws a not-connected
      // exception; one reconnect is tried, and a second failure propagates to the caller.
      try {
        waitForConnectionAndSend(content)
      }
      catch (e: WebsocketNotConnectedException) {
        reconnectAndSend(content)
      }
      catch (e: NotYetConnectedException) {
        reconnectAndSend(content)
      }
    }
  }

  private fun waitForConnectionAndSend(content: WebSocketMessage) {
    assert(lock.isLocked) { "lock is not acquired" }

    checkStatusIsNotClosed()

    // await releases the lock, so callbacks on the socket thread can take it and change the
    // status; the loop also absorbs spurious wakeups.
    while (status == ConnectionStatus.CONNECTING) statusChanged.await()

    checkStatusIsNotClosed()

    // onError or onClose ended the attempt; the recorded cause is rethrown, or a generic one if
    // none was stored.
    if (status == ConnectionStatus.DISCONNECTED) throw exception ?: IllegalStateException("Connection failed")

    return when (content) {
      is StringWebSocketMessage -> webSocketClient.send(content.string)
      is BytesWebSocketMessage -> webSocketClient.send(content.bytes)
    }
  }

  private fun reconnectAndSend(content: WebSocketMessage) {
    assert(lock.isLocked) { "lock is not acquired" }

    checkStatusIsNotClosed()

    // Usually reached from CONNECTED after a failed write; a connection that is already pending is
    // not started twice.
    if (status != ConnectionStatus.CONNECTING) {
      status = ConnectionStatus.CONNECTING
      initiateWebSocketReconnection()
    }

    waitForConnectionAndSend(content)
  }

  private fun initiateWebSocketReconnection() {
    assert(lock.isLocked) { "lock is not acquired" }

    // Disposing first marks the old client, so its late onClose cannot overwrite the status of the
    // new attempt.
    webSocketClient.dispose()
    webSocketClient = WebSocketClientImpl(serverUri)
    webSocketClient.connect()
  }

  private fun checkStatusIsNotClosed() {
    assert(lock.isLocked) { "lock is not acquired" }
    if (status == ConnectionStatus.CLOSED) throw JupyterWebSockerClientClosedException()
  }

  override fun close() {
    if (LOG.isDebugEnabled) {
      LOG.debug("Closing websocket to $serverUri")
    }

    withLockInterruptibly(lock) {
      // Waiters wake, see CLOSED and throw the closed exception.
      status = ConnectionStatus.CLOSED
      statusChanged.signalAll()
    }

    // Called outside the lock; the inner onClose then finds CLOSED and leaves the status as it is.
    webSocketClient.close()
  }

  private enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED, CLOSED }

  private inner class WebSocketClientImpl(serverUri: URI) : org.java_websocket.client.WebSocketClient(serverUri, headers) {

    private var isDisposed = false

    init {
      // secure connections use the IDE's SSL context
      if (serverUri.scheme == "wss") {
        val sslContext = CertificateManager.getInstance().sslContext
        try {
          setSocket(sslContext.socketFactory.createSocket())
        }
        catch (e: IOException) {
          // A socket creation failure is only logged, and construction continues.
          LOG.warn(e.message)
        }
      }
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
      withLockInterruptibly(lock) {
        // Returning here still releases the lock through withLockInterruptibly's finally.
        if (isDisposed) return

        //it is possible to receive this while status is CLOSED
        if (status != ConnectionStatus.CLOSED) {
          status = ConnectionStatus.CONNECTED
          statusChanged.signalAll()
        }
      }

      if (LOG.isDebugEnabled) {
        LOG.debug("Received onOpen() for $this")
      }
      this@JupyterWebSocketClientImpl.onOpen(this, handshakedata)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
      withLockInterruptibly(lock) {
        if (isDisposed) return

        if (status != ConnectionStatus.CLOSED) {
          status = ConnectionStatus.DISCONNECTED
          exception = JupyterExecutionException(buildOnCloseMessage(code, reason, remote))
          statusChanged.signalAll()
        }
      }

      LOG.info("Received onClose($code, \"$reason\", $remote) for $this")
      this@JupyterWebSocketClientImpl.onClose(this, code, reason)
    }

    override fun onMessage(message: String) {
      withLockInterruptibly(lock) {
        if (isDisposed) return
      }
      this@JupyterWebSocketClientImpl.onMessage(StringWebSocketMessage(message))
    }

    override fun onMessage(message: ByteBuffer) {
      withLockInterruptibly(lock) {
        if (isDisposed) return
      }
      this@JupyterWebSocketClientImpl.onMessage(BytesWebSocketMessage(message))
    }

    override fun onError(exception: Exception?) {
      withLockInterruptibly(lock) {
        if (isDisposed) return

        // Only a failed connect attempt changes state here; errors on an open connection leave
        // status changes to onClose.
        if (status == ConnectionStatus.CONNECTING) {
          status = ConnectionStatus.DISCONNECTED
          this@JupyterWebSocketClientImpl.exception = exception
          statusChanged.signalAll()
        }
      }

      LOG.info("Received onError($exception) for $this")
      this@JupyterWebSocketClientImpl.onError(this, exception)
    }

    fun dispose() {
      if (LOG.isDebugEnabled) {
        LOG.debug("Dispose $this")
      }
      // Set before close so that this instance's resulting callbacks return early.
      isDisposed = true
      this.close()
    }
  }

  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private fun buildOnCloseMessage(code: Int, reason: String?, remote: Boolean): String {
      // With reason null, remote true and code 1006, this yields "Remote side closed connection
      // with exit code 1006."; any non-null reason is used unchanged.
      return reason ?: ((if (remote) "Remote" else "Local") + " side closed connection with exit code $code.")
    }
  }
}
