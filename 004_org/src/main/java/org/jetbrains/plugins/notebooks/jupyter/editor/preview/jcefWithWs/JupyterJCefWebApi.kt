/*
 * Links each notebook preview controller to a single browser front-end over WebSocket.
 * notebookOpened registers the instance in a shared map under a random UUID. wsUrl embeds that
 * UUID so the handshake can be checked, and wsConnected stores it in the client's user data. On
 * connect, the front-end receives settings, the trust flag and an init message, and then the
 * controller is told the UI is ready. Outgoing messages are Jackson-serialized JSON. Incoming ones
 * are decoded and processed by the controller, while dispose drops the instance from the map.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import io.netty.buffer.Unpooled
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterJCefWebApi private constructor(
  private val controller: JupyterPreviewHtmlPanelController,
) :
  JupyterPreviewFrontEndApi,
  Disposable {
  /**
   * Waits 200 ms and merges updates of equal identity, so only the last queued one in a burst
   * runs.
   */
  private val notebookChangeQueue = MergingUpdateQueue("Notebook update event", 200, true, null)

  private val uuid = UUID.randomUUID()
  val wsUrl: String
    get() = "ws://127.0.0.1:$port/$JUPYTER_WS_URI/?uuid=${uuid}"

  /**
   * Written by connection callbacks and read by senders on other threads, including the
   * invokeLater block.
   */
  @Volatile
  private var client: WebSocketClient? = null

  /**
   * The client is stored first because updateSettings reads it; controller.onUIInitialized runs
   * only after all initial messages are sent.
   */
  private fun initializeFrontEnd(client: WebSocketClient) {
    this.client = client
    updateSettings(JupyterSettings.getInstance())
    sendMessage(client, JupyterJCefWsMessageWithDataWrapper("isNotebookTrusted", controller.isNotebookTrusted))
    // Split view ships the full notebook JSON with init; other modes send a bare init.
    if (controller.mode is JupyterPreviewPanelMode.SplitView) {
      sendMessage(client, "init", controller.notebook.getJson())
    }
    else {
      sendMessage(client, "init")
    }

    controller.onUIInitialized()
  }

  override fun setOneCell(cellData: JsonNode) {
    // Before a front-end connects or after it disconnects, the call is silently dropped.
    client?.let { sendMessage(it, "setOneCell", cellData) }
  }

  private fun updateSettings(settings: JupyterSettings) {
    client?.let { sendMessage(it, "settingsChanged", settings) }
  }

  private fun messageToKernel(message: CharSequence) {
    val messageData = JupyterJCefWsMessageWithDataWrapper.fromString(message.toString())
    // Messages whose data does not convert to a JupyterMessage are ignored.
    messageData.dataAsMessage()?.processMessage(controller)
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    client?.let { sendMessage(it, "messageToJupyter", message.json) }
  }

  override fun onNotebookChanged(event: JupyterEvent) {
    // All updates share the identity true, so a burst of edits yields one send. The JSON is read
    // on the UI thread at run time and reflects the latest notebook state.
    notebookChangeQueue.queue(object : Update(true) {
      override fun run() {
        ApplicationManager.getApplication().invokeLater {
          val notebookRawData = controller.notebook.getJson()
          client?.let { sendMessage(it, JupyterJCefWsMessageWithDataWrapper("notebookChanged", notebookRawData)) }
        }
      }
    })
  }

  override fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) {
    val fetMessage = JupyterJCefWsMessageWithDataWrapper.MessageFocusChanged(cellIndex, cellDistanceFromTheTop)
    client?.let { sendMessage(it, JupyterJCefWsMessageWithDataWrapper("scrollPreview", fetMessage)) }
  }

  private fun wsDisconnected() {
    client = null
  }

  override fun onSettingsChanged(settings: JupyterSettings) {
    updateSettings(settings)
  }

  override fun dispose() {
    // Once this is the last notebook removed, isHttpAllowed returns false and session lookups for
    // its client return null.
    openedNotebooks.remove(uuid)
    this.client = null
  }

  companion object {
    private val sessionKey = Key.create<UUID>("JupyterSession")
    private const val JUPYTER_WS_URI = "ws_jupyter"
    const val JUPYTER_HTTP_URI = "jupyter"
    /**
     * Shared by the server handlers and every instance.
     */
    private val openedNotebooks = ConcurrentSkipListMap<UUID, JupyterJCefWebApi>()

    private val port: Int
      get() = BuiltInServerManager.getInstance().port

    val httpUrl: String
      get() = "http://127.0.0.1:$port/$JUPYTER_HTTP_URI/"

    fun notebookOpened(controller: JupyterPreviewHtmlPanelController): JupyterJCefWebApi {
      val newNotebook = JupyterJCefWebApi(controller)
      openedNotebooks[newNotebook.uuid] = newNotebook
      return newNotebook
    }

    fun isHttpAllowed(uri: String): Boolean =
      uri.startsWith("/$JUPYTER_HTTP_URI") && openedNotebooks.isNotEmpty()

    fun isWsAllowed(uri: String): Boolean {
      val uid = uidFromWsUri(uri)
      // A query value that is not a valid UUID makes UUID.fromString throw rather than return
      // false.
      return if (uid == null) false else openedNotebooks[uid] != null
    }

    fun wsConnected(client: WebSocketClient, parameters: Map<String, List<String>>) {
      // A missing uuid or one not in the map leaves the client unbound and uninitialized.
      val uuid = getUidFromWsParams(parameters) ?: return

      val notebook = openedNotebooks[uuid] ?: return
      client.putUserData(sessionKey, uuid)
      notebook.initializeFrontEnd(client)
    }

    fun wsDisconnected(client: WebSocketClient) {
      getApiJCef(client)?.wsDisconnected()
    }

    fun messageToKernel(client: Client, message: CharSequence) {
      getApiJCef(client)?.messageToKernel(message)
    }

    private fun sendMessage(client: WebSocketClient, type: String) {
      sendMessage(client, JupyterJCefWsMessageWrapper(type))
    }

    private fun sendMessage(client: WebSocketClient, type: String, data: Any?) {
      sendMessage(client, JupyterJCefWsMessageWithDataWrapper(type, data))
    }

    private fun sendMessage(client: WebSocketClient, type: String, jsonNode: JsonNode) {
      sendMessage(client, JupyterJCefWsMessageWithDataWrapper(type, jsonNode))
    }

    /**
     * Every overload ends here; the serialized bytes are wrapped without copying and written to
     * the client.
     */
    private fun sendMessage(client: WebSocketClient, message: JupyterJCefWsMessageWrapper) {
      client.send(Unpooled.wrappedBuffer(jackson.writeValueAsBytes(message)))
    }

    /**
     * Returns null for a client never bound or whose notebook was disposed.
     */
    private fun getApiJCef(client: Client): JupyterJCefWebApi? {
      val uid = client.getUserData(sessionKey)
      return if (uid != null) {
        openedNotebooks[uid]
      }
      else {
        null
      }
    }

    /**
     * Only the first value of the uuid parameter is used.
     */
    private fun getUidFromWsParams(params: Map<String, List<String>>): UUID? =
      params["uuid"]?.getOrNull(0)?.let {
        UUID.fromString(it)
      }

    private fun uidFromWsUri(uri: String): UUID? {
      val uri = URI.create(uri)
      // Takes the text after the first '=' of the query without checking the parameter name, e.g.
      // "uuid=<id>" yields "<id>".
      return uri.query?.split('=')?.getOrNull(1)?.let {
        UUID.fromString(it)
      }
    }
  }
}
