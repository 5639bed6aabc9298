/*
 * Links one preview controller to its JCEF front end over a local WebSocket. notebookOpened
 * registers an instance under a random UUID in a shared map, and the front end connects to wsUrl.
 * The uuid in that URL lets the handshake check and wsConnected find the instance and tag the
 * client with the session key. Outgoing events are serialized with Jackson into typed wrapper
 * messages, while incoming text is routed back through the key to the controller. dispose removes
 * the instance, which blocks new handshakes for its uuid and, once the map is empty, all HTTP
 * requests.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Key

import io.netty.buffer.ByteBufUtil

import java.awt.Color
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

class JupyterJCefWebApi private constructor(private val controller: JupyterPreviewHtmlPanelController) : JupyterPreviewFrontEndApi, Disposable {
  companion object {
    private val sessionKey = Key.create<UUID>("JupyterSession")
    private const val JUPYTER_WS_URI = "ws_jupyter"
    const val JUPYTER_HTTP_URI = "jupyter"
    private fun getPort(): Int = BuiltInServerManager.getInstance().port
    val httpUrl: String get() = "http://127.0.0.1:${getPort()}/$JUPYTER_HTTP_URI/"
    /**
     * Holds an entry from notebookOpened until dispose, and is read by the HTTP and WebSocket
     * handlers' checks.
     */
    private val openedNotebooks = ConcurrentSkipListMap<UUID, JupyterJCefWebApi>()

    fun notebookOpened(controller: JupyterPreviewHtmlPanelController): JupyterJCefWebApi {
      return JupyterJCefWebApi(controller).also { openedNotebooks[it.uuid] = it }
    }

    /**
     * HTTP requests carry no uuid, so any single opened notebook enables the static files for all.
     */
    fun isHttpAllowed(uri: String) = uri.startsWith("/$JUPYTER_HTTP_URI") && openedNotebooks.isNotEmpty()
    fun isWsAllowed(uri: String) = uidFromWsUri(uri)?.let { openedNotebooks[it] } != null

    fun wsConnected(client: WebSocketClient, parameters: Map<String, List<String>>) {
      // A missing uuid, or one with no opened notebook, is ignored. Only a matched client gets the
      // session key that later routes its messages and disconnect.
      val uuid = getUidFromWsParams(parameters) ?: return
      val api = openedNotebooks[uuid] ?: return
      client.putUserData(sessionKey, uuid)
      api.initializeFrontEnd(client)
    }

    fun wsDisconnected(client: WebSocketClient) {
      getApiJCef(client)?.wsDisconnected()
    }

    fun messageToKernel(client: Client, message: CharSequence) {
      getApiJCef(client)?.messageToKernel(message)
    }


    /**
     * Every overload ends in the last one, which writes the wrapper as JSON text and sends it as
     * UTF-8 bytes from the client's allocator.
     */
    private fun sendMessage(client: WebSocketClient, type: String): Unit = sendMessage(client, JupyterJCefWsMessageWrapper(type))
    private fun sendMessage(client: WebSocketClient, type: String, data: Any): Unit =
      sendMessage(client, JupyterJCefWsMessageWithDataWrapper(type, data))

    private fun sendMessage(client: WebSocketClient, type: String, jsonNode: JsonNode): Unit =
      sendMessage(client, JupyterJCefWsMessageWithDataWrapper(type, jsonNode))

    private fun sendMessage(client: WebSocketClient, message: JupyterJCefWsMessageWrapper) {
      val stringMessage = jackson.writeValueAsString(message)
      client.send(ByteBufUtil.writeUtf8(client.byteBufAllocator, stringMessage))
    }

    private fun getApiJCef(client: Client) = client.getUserData(sessionKey)?.let { openedNotebooks[it] }
    private fun getUidFromWsParams(parameters: Map<String, List<String>>) = parameters["uuid"]?.getOrNull(0)?.let { UUID.fromString(it) }
    /**
     * Splits the whole query on '=' and takes the second piece, so "?uuid=<id>" yields <id>, while
     * a missing query or one without '=' gives null.
     */
    private fun uidFromWsUri(uri: String) = URI.create(uri).query?.split('=')?.getOrNull(1)?.let { UUID.fromString(it) }
  }

  private val uuid: UUID = UUID.randomUUID()
  val wsUrl: String get() = "ws://127.0.0.1:${getPort()}/$JUPYTER_WS_URI/?uuid=$uuid"
  /**
   * Set by initializeFrontEnd and cleared on disconnect or dispose; while it is null, each
   * outgoing send method does nothing.
   */
  private var client: WebSocketClient? = null
  /**
   * The field is stored first because updateSettings reads it and would otherwise send nothing.
   * Trust state and init then go out, with the notebook JSON attached only in split view, before
   * the controller hears that the UI is ready.
   */
  private fun initializeFrontEnd(client: WebSocketClient) {
    this.client = client
    updateSettings(JupyterSettings.getInstance())
    sendMessage(client, JupyterJCefWsMessageWithDataWrapper("isNotebookTrusted", controller.isNotebookTrusted()))
    if (controller.mode is JupyterPreviewPanelMode.SplitView) sendMessage(client, "init", controller.getNotebook().json)
    else sendMessage(client, "init")
    controller.onUIInitialized()
  }

  override fun setOneCell(cellData: JsonNode) {
    client?.let { sendMessage(it, "setOneCell", cellData) }
  }

  private fun updateSettings(settings: JupyterSettings) {
    client?.let { sendMessage(it, "settingsChanged", settings) }
  }

  private fun messageToKernel(message: CharSequence) {
    // If dataAsMessage yields null, the message is ignored.
    JupyterJCefWsMessageWithDataWrapper.fromString(message.toString()).dataAsMessage()?.processMessage(controller)
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    client?.let { sendMessage(it, "messageToJupyter", message.json) }
  }

  override fun onNotebookChanged(event: JupyterEvent) {
    client?.let { sendMessage(it, "notebookChanged", event.notebook.json) }
  }

  private fun wsDisconnected() { client = null }

  override fun onSettingsChanged(settings: JupyterSettings) = updateSettings(settings)

  fun setBackground(color: Color) {}

  override fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) {
    val message = JupyterJCefWsMessageWithDataWrapper.MessageFocusChanged(cellIndex, cellDistanceFromTheTop)
    client?.let { sendMessage(it, "scrollPreview", message) }
  }

  override fun dispose() {
    // After removal, getApiJCef returns nothing for clients still holding this uuid, so their
    // messages stop reaching the controller.
    openedNotebooks.remove(uuid)
    client = null
  }
}
