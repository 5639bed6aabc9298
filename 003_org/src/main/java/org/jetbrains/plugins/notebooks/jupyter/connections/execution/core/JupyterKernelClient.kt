package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterKernelTerminatedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

/**
 * Client for various uses of some kernel: execute code, inspect state, etc.
 * Implicit, also contains session id.
 */
interface JupyterKernelClient {
  /**
   * Nullable, so callers must handle a missing state.
   */
  val executionState: JupyterStatusMessage.JupyterExecutionState?
  @Throws(JupyterKernelTerminatedException::class)
  fun execute(code: String, sessionId: String, onMessageCreated: (msgId: String) -> Unit, executionCallbacks: List<JupyterExecutionCallback>, silent: Boolean)
  @Throws(JupyterKernelTerminatedException::class)
  fun openComm(targetName: String, handler: (JupyterCommMessage) -> Unit): String
  /**
   * The callback may be null, in which case no callback is given for this message.
   */
  @Throws(JupyterKernelTerminatedException::class)
  fun sendMessage(message: JupyterMessage, callback: JupyterExecutionCallback?)
  /**
   * Unlike the methods above, interrupt and restart declare no JupyterKernelTerminatedException.
   */
  fun interrupt()
  fun restart()

  /**
   * Calls the Delete Session REST API.
   *
   * Usually, should be called before closing the WebSocket connection.
   *
   * @throws JupyterKernelTerminatedException in case when the corresponding kernel is terminated.
   */
  fun deleteSession()
}
