/*
 * Declares what the plugin needs from a Jupyter server: kernel specs and kernel ids, the session
 * list and session lifecycle, kernel interrupt and restart, and a WebSocket connection to a kernel
 * that passes each incoming message to a handler. JupyterClientImpl supplies these over HTTP.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.CachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterClient {
  val connectionParameters: JupyterConnectionParameters
  val urlString: String
  val fileContentsApi: CachingFileContentsApi

  /**
   * In JupyterClientImpl this posts a new kernel and returns its id, or null when the response has
   * no id field.
   */
  fun getKernelId(kernelName: String): String?

  fun getKernelSpecs(): List<JupyterKernelSpec>

  fun getKernelSpec(kernelName: String): JupyterKernelSpec

  /**
   * The default Context lets callers list sessions without supplying request options.
   */
  fun listSessions(context: HttpSession.Request.Context = HttpSession.Request.Context()): List<JupyterSessionData>

  fun createSession(kernelName: String, notebookPath: String): JupyterSessionData

  fun deleteSession(sessionId: String)

  fun interrupt(kernelId: String)

  fun restart(kernelId: String)

  /**
   * onMessage is called with each WebSocketMessage the returned client receives from that kernel.
   */
  fun createWebSocketClientForKernel(kernelId: String,
                                     onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient
}
