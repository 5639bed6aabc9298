package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

/**
 * Ties one named kernel to one server session. Its kernelClient carries all traffic for that
 * session.
 */
interface JupyterNotebookSession {
  val kernelName: String
  val kernelSpec: JupyterKernelSpec
  val jupyterServer: JupyterServer
  val kernelClient: JupyterKernelClient
  val sessionId: String

  /**
   * onMessageCreated receives the execute request id before the request is sent. Pass that id to
   * stopListeningMessageReply to drop its callback.
   */
  fun execute(code: String,
              onMessageCreated: (messageId: String) -> Unit,
              callback: JupyterCellExecutionCallback,
              silent: Boolean)

  /**
   * Should be not used.
   * Please encapsulate using some class similar to [JupyterNotebookSession]
   */
  fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback? = null)

  /**
   * Should be not used.
   * Please encapsulate using some class similar to [JupyterNotebookSession]
   */
  fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterCellExecutionCallback? = null)

  /**
   * Stops receiving messages about message execution.
   * Used to make interface be responsive in case client is not interested in execution result anymore.
   */
  fun stopListeningMessageReply(messageId: String)

  /**
   * Clears callbacks, closes the kernel socket and deletes the server session.
   */
  fun deleteSession()
}
