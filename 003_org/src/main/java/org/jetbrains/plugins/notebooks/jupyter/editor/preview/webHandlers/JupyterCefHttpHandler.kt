/*
 * Serves the jupyter-web application through the shared base HTTP handler, but only while at least
 * one Jupyter web socket listener is registered.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.webHandlers

import io.netty.handler.codec.http.FullHttpRequest
import org.jetbrains.plugins.notebooks.jupyter.preview.JupyterCefHttpHandlerBase

class JupyterCefHttpHandler : JupyterCefHttpHandlerBase() {
  override fun isSupported(request: FullHttpRequest): Boolean =
    super.isSupported(request) && JupyterCefWebSocketHandler.listenerExists()

  override val appName: String = "jupyter-web"
}
