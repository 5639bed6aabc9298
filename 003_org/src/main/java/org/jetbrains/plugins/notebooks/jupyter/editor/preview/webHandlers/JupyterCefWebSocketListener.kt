package org.jetbrains.plugins.notebooks.jupyter.editor.preview.webHandlers

import org.jetbrains.io.webSocket.WebSocketClient
import java.nio.file.Path

/**
 * Registered through JupyterCefWebSocketHandler.registerListener. It also resolves file paths for
 * the preview path handler.
 */
interface JupyterCefWebSocketListener {
  /**
   * [clientConnected] and [clientDisconnected] calls are done exclusively between each other in some order
   * starting with connected and ending with disconnected call. Though no exact interval from [clientDisconnected] to
   * [clientConnected] is guaranteed
   *
   */
  fun clientConnected(client: WebSocketClient)

  /**
   * [clientConnected] and [clientDisconnected] calls are done exclusively between each other in some order
   * starting with connected and ending with disconnected call. Though no exact interval from [clientDisconnected] to
   * [clientConnected] is guaranteed
   *
   */
  fun clientDisconnected()
  /**
   * Receives each message from the client that connected attached to this listener.
   */
  fun messageFromFrontEndArrived(message: CharSequence)

  /**
   * [path] is a part of the file url, so the file name must be URL encoded, after loading passes here it will be decoded
   */
  fun resolveFilePath(path: String): Path?
}
