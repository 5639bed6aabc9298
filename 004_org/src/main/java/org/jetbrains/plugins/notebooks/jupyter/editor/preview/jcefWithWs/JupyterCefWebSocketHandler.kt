/*
 * Connects WebSocket sessions on the built-in server to JupyterJCefWebApi. A handshake is accepted
 * only when its URI carries the uuid of an open notebook. Incoming text is passed to
 * messageToKernel, and connect and disconnect events are forwarded for WebSocketClient instances.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import io.netty.handler.codec.http.FullHttpRequest
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

class JupyterCefWebSocketHandler : WebSocketHandshakeHandler() {

  override fun getMessageServer(): MessageServer {
    return object : MessageServer {
      override fun messageReceived(client: Client, message: CharSequence) {
        JupyterJCefWebApi.messageToKernel(client, message)
      }
    }
  }

  override fun isSupported(request: FullHttpRequest): Boolean =
    super.isSupported(request) && JupyterJCefWebApi.isWsAllowed(request.uri())

  override fun disconnected(client: Client) {
    if (client is WebSocketClient) {
      JupyterJCefWebApi.wsDisconnected(client)
    }
  }

  override fun connected(client: Client, parameters: Map<String, List<String>>?) {
    super.connected(client, parameters)

    // Without handshake parameters no uuid can be read, so the client stays unbound and its later
    // messages find no notebook.
    parameters ?: return

    if (client is WebSocketClient) {
      JupyterJCefWebApi.wsConnected(client, parameters)
    }
  }
}
