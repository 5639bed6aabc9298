/*
 * Keeps a single Jupyter notebook session that owns its kernel client and also acts as that
 * client's way back to the front end. During construction the kernel spec is fetched from the
 * server, and a JupyterKernelClientImpl is built with this session as its frontEndApi. Messages
 * the client emits then come back through sendMessageToSink into a buffer fed by frontEndProducer.
 * A one-thread executor runs sendMessageOnPooledThread work in submission order. It is shut down
 * when the session is deleted or when execute sees the kernel terminated, and later pooled sends
 * are then skipped.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterKernelTerminatedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.messages.JupyterKernelToFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.messages.JupyterMessageBuffer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

class JupyterNotebookSessionImpl private constructor(
    override val project: Project,
    override val virtualFile: VirtualFile?,
    override val jupyterServer: JupyterServer,
    override val kernelName: String,
    private val kernelId: String,
    override val sessionId: String,
    override val pathFromRoot: String,
    frontEndProducer: () -> JupyterKernelToFrontEndApi,
) : JupyterNotebookSession,
    JupyterKernelToFrontEndApi
{
    // A bound of 1 means queued sends never overlap and run in the order they were submitted.
    val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor(
        "Jupyter",
        1,
    )

    private val frontEndMessageBuffer = JupyterMessageBuffer<JupyterMessage>(frontEndProducer)

    // Must stay declared above kernelClient, because property initializers run top to bottom and
    // the client is built from this spec.
    override val kernelSpec: JupyterKernelSpec = jupyterServer.client.getKernelSpec(kernelName)

    // Passing this session as frontEndApi sends the client's front-end traffic back through
    // sendMessageToSink and into frontEndMessageBuffer.
    override val kernelClient: JupyterKernelClientImpl =
        JupyterKernelClientImpl(
            project = project,
            spec = kernelSpec,
            jupyterServer = jupyterServer,
            kernelId = kernelId,
            sessionId = sessionId,
            frontEndApi = this,
        )

    @Throws(JupyterKernelTerminatedException::class)
    override fun execute(
        code: String,
        onMessageCreated: (String) -> Unit,
        callbacks: List<JupyterExecutionCallback>,
        silent: Boolean,
    ) {
        try {
            kernelClient.execute(
                code,
                sessionId,
                onMessageCreated,
                callbacks,
                silent,
            )
        } catch (err: JupyterKernelTerminatedException) {
            // Once the kernel is gone, shutting the executor makes sendMessageOnPooledThread drop
            // further sends. A failure to shut down is ignored so that the original termination
            // error is still rethrown.
            try {
                executor.shutdown()
            } catch (e: IllegalStateException) {
            }
            throw err
        }
    }

    @Deprecated("Should be encapsulated")
    override fun sendMessage(
        message: JupyterMessage,
        callback: JupyterExecutionCallback?,
    ) {
        kernelClient.sendMessage(message, callback)
    }

    override fun deleteSession() {
        kernelClient.deleteSession()
        // The kernel session is deleted first and the executor is stopped afterwards. An
        // IllegalStateException from shutdown is swallowed so deletion still completes.
        try {
            executor.shutdown()
        } catch (e: IllegalStateException) {
        }
    }

    override fun purgeFrontEndMessageBuffer() {
        frontEndMessageBuffer.purgeIfPossible()
    }

    override fun sendMessageToSink(message: JupyterMessage) {
        frontEndMessageBuffer.sendMessageToSink(message)
    }

    override fun sendMessageOnPooledThread(
        message: JupyterMessage,
        callback: JupyterExecutionCallback?,
    ) {
        // The executor can still shut down between this check and execute. The catch below covers
        // that case by logging the rejection instead of throwing to the caller.
        if (!executor.isShutdown) {
            try {
                executor.execute {
                    this.sendMessage(message, callback)
                }
            } catch (ex: RejectedExecutionException) {
                Logger.getInstance(JupyterNotebookSession::class.java).warn(ex)
            }
        }
    }
}
