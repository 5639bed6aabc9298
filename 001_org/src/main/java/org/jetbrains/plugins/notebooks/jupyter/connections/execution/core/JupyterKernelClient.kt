/*
 * Connects one kernel session to a websocket and routes each kernel message. Execute requests,
 * comm-open messages and raw messages go out over a single websocket client, which is created on
 * the first send. Each reply that comes back is parsed. A comm message whose comm id has a handler
 * goes only to that handler. Any other message is matched by its parent message id to a callback
 * registered when the request was sent, and is then forwarded to the front end. Senders and the
 * receive path share the callback map, the comm handler map and the websocket field. Because of
 * that, the maps are concurrent or copy-on-write, and the websocket is created under a lock.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.SmartFMap
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommOpenMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType.*
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

class JupyterKernelClient(
  private val jupyterServer: JupyterServer,
  private val kernelId: String,
  private val sessionId: String,
  private val frontEnd: JupyterFrontEndForKernelApi,
) {

  /**
   * This is internal data of this object.
   * The only entry point for changing it is [openComm].
   * The only entry point for making use of it is [processWebSocketRawMessage].
   */
  private val commHandlerByCommId = AtomicReference(SmartFMap.emptyMap<String, (JupyterCommMessage) -> Unit>())

  /**
   * Guards creation and reading of webSocketClient, so that concurrent first sends still share one
   * websocket.
   */
  private val lock = Any()
  /**
   * Holds the message id of the last comm message that had no registered handler. Only this one id
   * is remembered. Later messages whose parent id equals it skip callback dispatch but still reach
   * the front end.
   */
  private var messageToSkipProcessing = ""

  /**
   * Stays null until the first send, then keeps the client built by getOrConnectWebSocketClient.
   */
  private var webSocketClient: JupyterWebSocketClient? = null

  /**
   * Keyed by the id of the request message. Senders write to it while the websocket receive path
   * reads it, so it must be a concurrent map.
   */
  private val callbacks: MutableMap<String, JupyterCellExecutionCallback> = ConcurrentHashMap()

  /**
   * Written only from STATUS messages that matched a registered callback, on the receive path. It
   * is volatile because other threads read it.
   */
  @Volatile
  var executionState: JupyterStatusMessage.JupyterExecutionState? = null
    private set

  companion object {
    private val LOG = Logger.getInstance(JupyterKernelClient::class.java)
  }

  fun execute(code: String,
              sessionId: String,
              onMessageCreated: (String) -> Unit,
              callback: JupyterCellExecutionCallback,
              silent: Boolean) {

    // The caller learns the new message id first, then the callback is registered, and only then
    // is the request sent. Registering after the send could miss a reply that arrives quickly.
    val jupyterMessage = JupyterExecuteRequestMessageBuilder(code, sessionId = sessionId, silent = silent).build()
    onMessageCreated(jupyterMessage.header.messageId)
    callbacks[jupyterMessage.header.messageId] = callback
    getOrConnectWebSocketClient().send(jupyterMessage.serialize())
  }

  /**
   * Stops receiving messages about message execution.
   * Used to make interface be responsive in case client is not interested in execution result anymore.
   */
  fun stopListeningMessageReply(messageId: String) {
    // Replacing the entry with the no-op adapter, rather than removing it, means later replies for
    // this id still match an entry but reach no real callback. Forwarding to the front end is
    // unchanged.
    callbacks[messageId] = JupyterCellExecutionCallbackAdapter.EMPTY
  }

  fun openComm(targetName: String, handler: (JupyterCommMessage) -> Unit): String {
    // The handler is registered under a fresh random comm id before comm_open is sent, so comm
    // messages that answer it can already find their handler.
    val commId = UUID.randomUUID().toString()
    // Adding to an immutable map inside updateAndGet is copy-on-write. Concurrent openComm calls
    // cannot lose each other's entries, and readers always get a whole snapshot.
    commHandlerByCommId.updateAndGet { it.plus(commId, handler) }

    val commOpenMessage = JupyterCommOpenMessageBuilder(
      sessionId = sessionId,
      targetName = targetName,
      commId = commId,
    ).build()

    getOrConnectWebSocketClient().send(commOpenMessage.serialize())

    return commId
  }

  /**
   * Should be not used.
   * Please encapsulate using some class similar to [JupyterNotebookSession]
   */
  @Deprecated("Should be encapsulated")
  fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback?) {
    // With a null callback, replies to this message only reach the front end.
    if (callback != null) {
      callbacks[message.header.messageId] = callback
    }
    getOrConnectWebSocketClient().send(message.serialize())
  }

  /**
   * Running inside the lock means only the first caller creates a client. Its listener sends every
   * incoming frame to processWebSocketRawMessage.
   */
  private fun getOrConnectWebSocketClient(): JupyterWebSocketClient = synchronized(lock) {
    webSocketClient ?: jupyterServer.client.createWebSocketClientForKernel(kernelId) {
      processWebSocketRawMessage(it)
    }
                         .also { webSocketClient = it }
  }

  private fun processWebSocketRawMessage(content: WebSocketMessage) {
    val protocol = JupyterProtocolSchemaFactory.createSchema()
    val message = JupyterMessageBase.parse(content, protocol)
    val parentMessageId = message.parentHeader?.messageId

    // A comm_msg for a comm id registered by openComm goes to that handler and returns, so the
    // front end never sees it. If no handler exists, its msgId is recorded for skipping instead.
    if (message.header.messageType == JupyterMessageType.COMM_MSG) {
      val msg = JupyterCommMessage(message)
      val handler = commHandlerByCommId.get()[msg.commId]
      if (handler != null) {
        handler(msg)
        return
      }
      msg.msgId?.also { messageToSkipProcessing = it }
    }

    // A message with no parent header cannot match a callback, so it is only logged and then
    // forwarded.
    if (parentMessageId == null) {
      LOG.info("Jupyter message arrived, but not processed because parent message id is absent: $message")
    }
    else {
      val callback = callbacks[parentMessageId]
      // Example: a stream reply whose parent id is the id of a pending execute request reaches
      // that request's callback. A reply whose parent is the last unhandled comm message does not.
      if (parentMessageId != messageToSkipProcessing && callback != null) {
        processMessageCallBack(message, callback)
      }
    }

    // Every message that a comm handler did not consume reaches the front end, whether or not it
    // had a callback.
    frontEnd.sendMessageToFrontEnd(message)
  }

  private fun processMessageCallBack(message: JupyterMessage, callback: JupyterCellExecutionCallback) {
    // STREAM, EXECUTE_RESULT and ERROR all arrive at onUpdateOutput. Types not listed here are
    // only logged.
    when (message.header.messageType) {
      STATUS -> {
        val statusMessage = JupyterStatusMessage(message)
        // The execution state is updated before the callback runs, so the callback already sees
        // the new value.
        executionState = statusMessage.executionState
        callback.onStatus(statusMessage)
      }
      EXECUTE_INPUT -> callback.onExecuteInput(message)
      STREAM -> {
        // The check means the joined stream text is only built when debug logging is on.
        if (LOG.isDebugEnabled) {
          LOG.debug(JupyterStreamOutput.fromMessage(message).text.joinToString("\n"))
        }
        callback.onUpdateOutput(message)
      }
      EXECUTE_RESULT -> callback.onUpdateOutput(message)
      EXECUTE_REPLY -> callback.onExecuteReply(message)
      DISPLAY_DATA -> callback.onDisplayData(message)
      INPUT_REQUEST -> callback.onInputRequest(JupyterInputRequestMessage(message))
      ERROR -> callback.onUpdateOutput(message)
      CLEAR_OUTPUT -> callback.onClearOutput(message)
      INSPECT_REPLY -> callback.onInspectReply(message)
      COMPLETE_REPLY -> callback.onCompleteReply(message)
      else -> {
        LOG.info("Jupyter message arrived, but not processed: $message")
      }
    }
  }

  /**
   * Both calls go straight to the server client by kernel id and leave the callbacks and the
   * websocket alone.
   */
  fun interrupt() = jupyterServer.client.interrupt(kernelId)
  fun restart() = jupyterServer.client.restart(kernelId)

  fun deleteSession() {
    // Callbacks are cleared first, so messages that arrive during teardown are no longer passed to
    // any callback.
    callbacks.clear()

    // The client is read under the lock but closed outside it. If no send ever happened, there is
    // nothing to close.
    synchronized(lock) { webSocketClient }?.close()
    // A failed deletion is swallowed. In unit-test mode it is logged at info level without the
    // exception. Otherwise it is logged only when debug is enabled, and then with the exception.
    try {
      jupyterServer.client.deleteSession(sessionId)
    }
    catch (e: Exception) {
      if (ApplicationManager.getApplication()?.isUnitTestMode == true) {
        LOG.info("Error occurred on deleting Jupyter session $sessionId")
      }
      else {
        if (LOG.isDebugEnabled) {
          LOG.debug("Error occurred on deleting Jupyter session $sessionId", e)
        }
      }
    }
  }
}
