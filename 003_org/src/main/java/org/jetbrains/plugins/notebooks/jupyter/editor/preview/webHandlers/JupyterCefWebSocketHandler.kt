/*
 * Accepts Jupyter preview web socket connections and sends each one to a listener registered under
 * a random UUID. A caller registers a listener, gets back a ws URL that carries the uuid, and
 * loads it. The handshake succeeds only if that uuid maps to a listener. connected then stores the
 * listener in the client's user data, and later messages and the disconnect go to it. The
 * companion functions always reach the map through the registered extension instance, so all
 * callers share one map.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.webHandlers

import com.intellij.openapi.util.Key
import io.netty.handler.codec.http.FullHttpRequest
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler
import org.jetbrains.plugins.notebooks.jupyter.preview.addPathSegment
import org.jetbrains.plugins.notebooks.jupyter.preview.getJupyterBaseUrl
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap

class JupyterCefWebSocketHandler : WebSocketHandshakeHandler() {

  companion object {
    private val listenerKey: Key<JupyterCefWebSocketListener> = Key.create("JupyterListener")
    private val uuidKey: Key<UUID> = Key.create("JupyterListener")
    private const val uuidPram = "uuid"
    private const val JUPYTER_WS_URI = "ws_jupyter"
    /**
     * Looks up the extension instance on each access; findExtensionOrFail throws if it is not
     * registered.
     */
    private val me: JupyterCefWebSocketHandler get() = HttpRequestHandler.EP_NAME.findExtensionOrFail(JupyterCefWebSocketHandler::class.java)

    /**
     * Each call makes a fresh UUID, so a listener registered twice gets two entries and two
     * different URLs.
     */
    fun registerListener(listener: JupyterCefWebSocketListener): URIBuilder {
      val uuid = UUID.randomUUID()
      me.listeners[uuid] = listener

      // The uuid query parameter set here is what isSupported and connected later read back.
      return getJupyterBaseUrl(scheme = "ws").addPathSegment(JUPYTER_WS_URI).addParameter(uuidPram, uuid.toString())
    }

    fun removeListener(listener: JupyterCefWebSocketListener) {
      // Scans the entries by value and removes only the first match, so a listener registered
      // twice keeps its other uuid.
      val uuid = me.listeners.entries.firstOrNull { it.value == listener }?.key ?: return
      me.listeners.remove(uuid)
    }

    fun getListener(uuid: UUID) = me.listeners[uuid]


    /**
     * True while any listener is registered, whatever page asks; the HTTP handler checks this.
     */
    internal fun listenerExists(): Boolean = me.listeners.isNotEmpty()

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed value, and it reaches the
     * caller rather than turning into null.
     */
    private fun getUidFromWsUri(uri: String): UUID? =
      URIBuilder(uri).queryParams.firstOrNull { it.name == uuidPram }?.let { UUID.fromString(it.value) }

    private fun getUidFromWsParams(parameters: Map<String, List<String>>): UUID? =
      parameters[uuidPram]?.getOrNull(0)?.let { UUID.fromString(it) }
  }

  /**
   * A concurrent map keyed by uuid; single puts, gets and removes are thread-safe.
   */
  private val listeners = ConcurrentSkipListMap<UUID, JupyterCefWebSocketListener>()

  /**
   * Accepts the handshake only when the request URI carries a uuid that is registered right now.
   */
  override fun isSupported(request: FullHttpRequest): Boolean =
    super.isSupported(request) && getUidFromWsUri(request.uri())?.let { me.listeners[it] } != null

  override fun connected(client: Client, parameters: Map<String, List<String>>?) {
    super.connected(client, parameters)
    // A client without parameters, a client that is not a WebSocketClient, or one with an unknown
    // uuid stays connected but gets no listener, so its messages are dropped.
    if (parameters == null) return
    if (client !is WebSocketClient) return

    val uuid = getUidFromWsParams(parameters) ?: return
    val listener = me.listeners[uuid] ?: return
    // The client keeps its listener from here on, even if the uuid is later removed from the map.
    client.putUserData(listenerKey, listener)
    client.putUserData(uuidKey, uuid)
    listener.clientConnected(client)
  }

  /**
   * Passes the disconnect only to the listener stored at connect time; the map entry itself is
   * left in place.
   */
  override fun disconnected(client: Client) {
    if (client !is WebSocketClient) return

    client.getUserData(listenerKey)
      ?.clientDisconnected()
  }

  /**
   * Sends each incoming message to the listener stored on its client; messages from clients
   * without one are discarded.
   */
  override fun getMessageServer(): MessageServer {
    return MessageServer { client: Client, message: CharSequence ->
      client.getUserData(listenerKey)
        ?.messageFromFrontEndArrived(message)
    }
  }
}
