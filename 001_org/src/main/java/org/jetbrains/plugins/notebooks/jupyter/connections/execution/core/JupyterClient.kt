/*
 * Declares what the plugin needs from a Jupyter server: kernel specs and ids, creating and
 * deleting sessions, interrupting or restarting a kernel, and opening a websocket to a kernel's
 * channels.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.CachingFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterClient {
  val connectionParameters: JupyterConnectionParameters
  val urlString: String
  val fileContentsApi: CachingFileContentsApi

  fun getKernelId(kernelName: String): String?
  fun getKernelSpecs(): List<JupyterKernelSpec>
  fun getKernelSpec(kernelName: String): JupyterKernelSpec
  fun createSession(kernelName: String, notebookPath: String): JupyterSessionData
  fun deleteSession(sessionId: String)
  fun interrupt(kernelId: String)
  fun restart(kernelId: String)
  /**
   * Needs a kernel id, such as the one createSession puts into JupyterSessionData or the one
   * getKernelId returns; onMessage is called with each incoming websocket message.
   */
  fun createWebSocketClientForKernel(kernelId: String, onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient
}
