/*
 * Binds a notebook session to one kernel on one server. It creates a JupyterKernelClient and
 * passes itself as that client's front end. Every kernel message then comes back through
 * sendMessageToFrontEnd, which forwards it to whatever front end frontEndProducer returns at that
 * moment. Execute, send and stop-listening calls go straight to the kernel client.
 * sendMessageOnPooledThread instead queues sends on a one-thread executor, so they run off the
 * caller's thread in order of submission.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

class JupyterNotebookSessionImpl private constructor(override val jupyterServer: JupyterServer,
                                                     override val kernelName: String,
                                                     private val kernelId: String,
                                                     override val sessionId: String,
                                                     private val frontEndProducer: () -> JupyterFrontEndForKernelApi) : JupyterNotebookSession,
                                                                                                                       JupyterFrontEndForKernelApi {
  /**
   * Its limit is one, so queued sends run one at a time and in the order they were submitted.
   */
  val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("Jupyter", 1)

  /**
   * Passing this session as the front end means every message the kernel client forwards comes
   * back here.
   */
  override val kernelClient = JupyterKernelClient(jupyterServer, kernelId, sessionId, this)

  /**
   * The kernel spec is fetched once from the server client while the object is built. An exception
   * there propagates out of the constructor.
   */
  override val kernelSpec: JupyterKernelSpec = jupyterServer.client.getKernelSpec(kernelName)

  /**
   * Looks up the shared server for these connection parameters, then delegates to the private
   * constructor.
   */
  constructor(connectionParameters: JupyterConnectionParameters,
              kernelName: String,
              kernelId: String,
              sessionId: String,
              frontEndProducer: () -> JupyterFrontEndForKernelApi) : this(JupyterServers.getInstance().getServer(connectionParameters),
                                                                          kernelName,
                                                                          kernelId,
                                                                          sessionId,
                                                                          frontEndProducer)

  override fun execute(code: String,
                       onMessageCreated: (messageId: String) -> Unit,
                       callback: JupyterCellExecutionCallback,
                       silent: Boolean) {
    kernelClient.execute(code, sessionId, onMessageCreated, callback, silent)
  }

  /**
   * Should be not used.
   * Please encapsulate using some class similar to [JupyterNotebookSession]
   */
  @Deprecated("Should be encapsulated")
  override fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback?) = kernelClient.sendMessage(message, callback)

  override fun stopListeningMessageReply(messageId: String) = kernelClient.stopListeningMessageReply(messageId)

  override fun deleteSession() {
    kernelClient.deleteSession()
    // The executor is shut down after the kernel client. shutdown lets tasks already queued finish
    // but refuses new ones.
    executor.shutdown()
  }

  override fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterCellExecutionCallback?) {
    // The isShutdown check skips most rejected submits. The catch covers a shutdown that happens
    // between the check and execute; that message is then dropped and only a warning is logged.
    if (!executor.isShutdown) {
      try {
        executor.execute {
          sendMessage(message, callback)
        }
      }
      catch (ex: RejectedExecutionException) {
        Logger.getInstance(JupyterNotebookSession::class.java).warn(ex)
      }
    }
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    // The producer is called for each message, so the front end that receives messages can change
    // during the session.
    frontEndProducer()?.sendMessageToFrontEnd(message)
  }
}
