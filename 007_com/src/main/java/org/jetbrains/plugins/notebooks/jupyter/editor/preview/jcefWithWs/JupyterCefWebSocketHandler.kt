/*
 * Accepts WebSocket handshakes that the web API allows and passes each connected WebSocket client,
 * with its query parameters, to JupyterJCefWebApi.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import io.netty.handler.codec.http.FullHttpRequest
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

class JupyterCefWebSocketHandler : WebSocketHandshakeHandler() {

  override fun isSupported(request: FullHttpRequest): Boolean {
    return super.isSupported(request) && JupyterJCefWebApi.isWsAllowed(request.uri())
  }

  override fun disconnected(client: Client) {
  }

  override fun connected(client:     Client,
                         parameters: Map<String, List<String>>?) {
    super.connected(client, parameters)
    // A connection without parameters gets only the base handler's connect handling.
    if (parameters == null) return

    if (client is WebSocketClient) {
      JupyterJCefWebApi.wsConnected(client, parameters)
    }
  }

  override fun getMessageServer(): MessageServer {
    // This message server ignores incoming messages.
    return MessageServer { _, _ -> }
  }


}
