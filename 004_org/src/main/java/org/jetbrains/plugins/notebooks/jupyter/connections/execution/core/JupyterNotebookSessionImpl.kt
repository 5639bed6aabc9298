/*
 * Implements the notebook session by delegating execution and messaging to a JupyterKernelClient
 * it builds with itself as the front end. Incoming kernel messages therefore come back through
 * sendMessageToFrontEnd and go on to whatever front end frontEndProducer returns at that moment. A
 * single-thread executor runs pooled sends one after another, and deleteSession tears down the
 * kernel client before shutting that executor down.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

internal class JupyterNotebookSessionImpl(override val virtualFile: NotebookVirtualFile?,
                                          override val jupyterServer: JupyterServer,
                                          override val kernelName: String,
                                          private val kernelId: String,
                                          override val sessionId: String,
                                          override val pathFromRoot: String,
                                          private val frontEndProducer: () -> JupyterFrontEndForKernelApi?) : JupyterNotebookSession, JupyterFrontEndForKernelApi {
  /**
   * The bound of 1 makes queued sends run one at a time in submission order.
   */
  val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("Jupyter", 1)

  /**
   * Passing this as the front end routes every incoming message through sendMessageToFrontEnd
   * below.
   */
  override val kernelClient = JupyterKernelClient(jupyterServer, kernelId, sessionId, this)

  /**
   * The spec is fetched from the server once, while the session is constructed.
   */
  override val kernelSpec = jupyterServer.client.getKernelSpec(kernelName)

  override fun execute(code: String,
                       onMessageCreated: (String) -> Unit,
                       callback: JupyterCellExecutionCallback,
                       silent: Boolean) = kernelClient.execute(code, sessionId, onMessageCreated, callback, silent)

  @Deprecated(message = "Should be encapsulated")
  override fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback?) {
    kernelClient.sendMessage(message, callback)
  }

  override fun stopListeningMessageReply(messageId: String) = kernelClient.stopListeningMessageReply(messageId)

  override fun deleteSession() {
    kernelClient.deleteSession()
    executor.shutdown()
  }

  override fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterCellExecutionCallback?) {
    // The isShutdown check drops sends after deleteSession. The catch covers a shutdown that lands
    // between the check and the submit, logging a warning instead of throwing.
    if (!executor.isShutdown) {
      try {
        executor.execute { sendMessage(message, callback) }
      } catch (ex: RejectedExecutionException) {
        Logger.getInstance(JupyterNotebookSession::class.java).warn(ex)
      }
    }
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    // The producer is called for each message; when it returns null, the message is dropped.
    frontEndProducer()?.sendMessageToFrontEnd(message)
  }
}
