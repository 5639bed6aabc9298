/*
 * Declares what a notebook's kernel session offers: its file, server, kernel name and spec,
 * session id, path from root and the kernel client carrying its traffic. Its operations run code,
 * send messages directly or on a pooled thread, stop routing replies to one message and delete the
 * session. Being sealed, it can be implemented only within its own module and package.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

sealed interface JupyterNotebookSession {
  val virtualFile: NotebookVirtualFile?
  val jupyterServer: JupyterServer
  val kernelName: String

  val kernelClient: JupyterKernelClient
  val kernelSpec: JupyterKernelSpec
  val sessionId: String
  val pathFromRoot: String

  fun execute(code: String,
              onMessageCreated: (String) -> Unit,
              callback: JupyterCellExecutionCallback,
              silent: Boolean)

  fun sendMessage(message: JupyterMessage,
                  callback: JupyterCellExecutionCallback? = null)

  fun sendMessageOnPooledThread(message: JupyterMessage,
                                callback: JupyterCellExecutionCallback? = null)

  fun stopListeningMessageReply(messageId: String)

  fun deleteSession()
}
