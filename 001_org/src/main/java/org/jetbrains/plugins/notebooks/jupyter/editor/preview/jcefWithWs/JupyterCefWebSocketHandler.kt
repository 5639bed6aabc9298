/*
 * Accepts WebSocket handshakes only for URIs whose uuid names an opened notebook, then forwards
 * connect, disconnect and every text message to JupyterJCefWebApi. The base connected runs first.
 * A client connecting without parameters gets no session key, so its later messages and its
 * disconnect find no notebook and are ignored.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import io.netty.handler.codec.http.FullHttpRequest

import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

class JupyterCefWebSocketHandler : WebSocketHandshakeHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean = super.isSupported(request) && JupyterJCefWebApi.isWsAllowed(request.uri())

  override fun disconnected(client: Client) {
    if (client is WebSocketClient) JupyterJCefWebApi.wsDisconnected(client)
  }

  override fun connected(client: Client, parameters: Map<String, List<String>>?) {
    super.connected(client, parameters)
    if (parameters != null && client is WebSocketClient) {
      JupyterJCefWebApi.wsConnected(client, parameters)
    }
  }

  override fun getMessageServer(): MessageServer = object : MessageServer {
    override fun messageReceived(client: Client, message: CharSequence) = JupyterJCefWebApi.messageToKernel(client, message)
  }
}
