/*
 * Carries one kernel's message traffic over a WebSocket that is opened on first use and then
 * reused. execute, openComm and sendMessage serialize outgoing messages and send them, after
 * registering a callback under the request's message id or a handler under a fresh comm id.
 * Incoming frames go through processWebSocketRawMessage. It hands comm messages to their handler
 * and routes other messages by parent message id to a registered callback, with
 * processMessageCallBack choosing the callback method by message type. Every message not taken by
 * a comm handler is also forwarded to the front end, and deleteSession drops all callbacks, closes
 * the socket and asks the server to delete the session.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.SmartFMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommOpenMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput

class JupyterKernelClient(private val jupyterServer: JupyterServer,
                          private val kernelId: String,
                          private val sessionId: String,
                          private val frontEnd: JupyterFrontEndForKernelApi) {

  /**
   * Comm handlers keyed by comm id. The map is immutable and replaced atomically on each update,
   * so the incoming-message path reads a snapshot without taking the lock.
   */
  private val commHandlerByCommId: AtomicReference<SmartFMap<String, (JupyterCommMessage) -> Unit>> = AtomicReference(
    SmartFMap.emptyMap())

  /**
   * Guards creating and reading webSocketClient.
   */
  private val lock = Any()
  /**
   * Parent message id whose messages are kept from their callback. It is written when a comm
   * message arrives with no registered handler.
   */
  private var messageToSkipProcessing: String = ""

  private var webSocketClient: JupyterWebSocketClient? = null

  /**
   * Callbacks keyed by the id of the request they belong to; incoming messages are matched by
   * their parent header's message id.
   */
  private val callbacks = ConcurrentHashMap<String, JupyterCellExecutionCallback>()

  /**
   * Last execution state taken from a STATUS message that reached a registered callback. It is
   * volatile so reads from other threads see the latest write.
   */
  @Volatile
  var executionState: JupyterStatusMessage.JupyterExecutionState? = null
    private set


  fun execute(code: String,
              sessionId: String,
              onMessageCreated: (String) -> Unit,
              callback: JupyterCellExecutionCallback,
              silent: Boolean) {
    val executeRequestMessage = JupyterExecuteRequestMessageBuilder(code,
                                                                    sessionId,
                                                                    silent = silent
    ).build()
    // The caller gets the id before the callback is registered and the request sent, so it knows
    // the id before any reply can arrive.
    onMessageCreated(executeRequestMessage.header.messageId)
    // Registered before sending, so a reply that arrives at once still finds its callback.
    callbacks[executeRequestMessage.header.messageId] = callback
    getOrConnectWebSocketClient().send(executeRequestMessage.serialize())
  }

  fun stopListeningMessageReply(messageId: String) {
    // The callback is replaced with the empty adapter instead of being removed, so later replies
    // still match an entry but trigger nothing.
    callbacks[messageId] = JupyterCellExecutionCallbackAdapter.EMPTY
  }

  fun openComm(targetName: String,
               handler: (JupyterCommMessage) -> Unit): String {
    val commId = UUID.randomUUID().toString()
    // The handler is stored before comm_open is sent, so the first message for this comm already
    // finds it.
    commHandlerByCommId.updateAndGet { it.plus(commId, handler) }

    val commOpen = JupyterCommOpenMessageBuilder(
      sessionId = sessionId,
      targetName = targetName,
      commId = commId
    ).build()
    getOrConnectWebSocketClient().send(commOpen.serialize())
    return commId
  }

  @Deprecated(message = "Should be encapsulated")
  fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback? = null) {
    // Without a callback, replies to this message reach only the front end.
    callback?.let { callbacks[message.header.messageId] = it }
    getOrConnectWebSocketClient().send(message.serialize())
  }

  /**
   * The first call creates the socket client and stores it, and later calls return the stored one;
   * holding the lock keeps concurrent first calls from creating two.
   */
  private fun getOrConnectWebSocketClient(): JupyterWebSocketClient {
    synchronized(lock) {
      val webSocketClient = webSocketClient
      if (webSocketClient != null) {
        return webSocketClient
      }
      else {
        // The client hands every incoming frame to processWebSocketRawMessage.
        val newWebSocketClient =
          jupyterServer.client.createWebSocketClientForKernel(kernelId) { content: WebSocketMessage ->
            processWebSocketRawMessage(content)
          }
        this.webSocketClient = newWebSocketClient
        return newWebSocketClient
      }
    }
  }

  private fun processWebSocketRawMessage(content: WebSocketMessage) {
    // A new schema is built for every incoming message.
    val schema = JupyterProtocolSchemaFactory.createSchema()
    val message = JupyterMessageBase.parse(content, schema)
    val parentMessageId = message.parentHeader?.messageId

    if (message.header.messageType == JupyterMessageType.COMM_MSG) {
      val commMessage = JupyterCommMessage(message)
      // When a handler is registered for the comm id, it alone gets the message: the return skips
      // callback dispatch and front-end forwarding.
      commHandlerByCommId.get()[commMessage.commId]
        ?.let {
          it.invoke(commMessage)
          return
        }
                      ?: run {
                        // With no handler, the message's own msgId is recorded so that messages
                        // with that parent id bypass callbacks below.
                        val commId = commMessage.msgId
                        if (commId != null) {
                          messageToSkipProcessing = commId
                        }
                      }
    }

    if (parentMessageId == null) {
      // Messages without a parent header reach no callback but are still forwarded to the front
      // end.
      LOG.info("Jupyter message arrived, but not processed because parent message id is absent: $message")
    }
    else {
      // Example: an unhandled comm message with msgId m1 sets the skip id to m1, and a later
      // message whose parent id is m1 then goes only to the front end.
      callbacks[parentMessageId]
        ?.takeIf { parentMessageId != messageToSkipProcessing }
        ?.let { processMessageCallBack(message, it) }
    }
    frontEnd.sendMessageToFrontEnd(message)
  }

  /**
   * EXECUTE_RESULT, STREAM and ERROR all go to onUpdateOutput. STATUS also updates executionState,
   * and any other type is only logged.
   */
  private fun processMessageCallBack(
    message: JupyterMessage,
    callback: JupyterCellExecutionCallback,
  ) {
    when (message.header.messageType) {
      JupyterMessageType.EXECUTE_RESULT -> {
        callback.onUpdateOutput(message)
      }
      JupyterMessageType.EXECUTE_REPLY -> {
        callback.onExecuteReply(message)
      }
      JupyterMessageType.STREAM -> {
        // The check keeps the stream text from being joined unless debug logging is on.
        if (LOG.isDebugEnabled) {
          LOG.debug(JupyterStreamOutput.fromMessage(message).text.joinToString("\n"))
        }
        callback.onUpdateOutput(message)
      }
      JupyterMessageType.DISPLAY_DATA -> {
        callback.onDisplayData(message)
      }
      JupyterMessageType.CLEAR_OUTPUT -> {
        callback.onClearOutput(message)
      }
      JupyterMessageType.ERROR -> {
        callback.onUpdateOutput(message)
      }
      JupyterMessageType.STATUS -> {
        val statusMessage = JupyterStatusMessage(message)
        // executionState changes only for status messages whose parent request still has a
        // callback registered.
        executionState = statusMessage.executionState
        callback.onStatus(statusMessage)
      }
      JupyterMessageType.INPUT_REQUEST -> {
        callback.onInputRequest(JupyterInputRequestMessage(message))
      }
      JupyterMessageType.EXECUTE_INPUT -> {
        callback.onExecuteInput(message)
      }
      JupyterMessageType.INSPECT_REPLY -> {
        callback.onInspectReply(message)
      }
      JupyterMessageType.COMPLETE_REPLY -> {
        callback.onCompleteReply(message)
      }
      else -> LOG.info("Jupyter message arrived, but not processed: $message")
    }
  }

  /**
   * Interrupt and restart go through the server client by kernel id, not over the WebSocket.
   */
  fun interrupt() = jupyterServer.client.interrupt(kernelId)

  fun restart() = jupyterServer.client.restart(kernelId)

  fun deleteSession() {
    // Callbacks are cleared first, so messages that arrive during teardown reach no callback.
    callbacks.clear()
    // The field is read under the lock and closed outside it. If no socket was ever opened,
    // nothing is closed.
    synchronized(lock) { webSocketClient }?.close()
    try {
      jupyterServer.client.deleteSession(sessionId)
    }
    catch (e: Exception) {
      // A failure to delete the session is only logged.
      val application: Application? = ApplicationManager.getApplication()
      // In unit test mode the failure is logged at info without the exception; otherwise it is
      // logged only when debug logging is enabled.
      if (application != null && application.isUnitTestMode) {
        LOG.info("Error occurred on deleting Jupyter session $sessionId")
      }
      else if (LOG.isDebugEnabled) {
        LOG.debug("Error occurred on deleting Jupyter session $sessionId", e)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterKernelClient::class.java)
  }
}
