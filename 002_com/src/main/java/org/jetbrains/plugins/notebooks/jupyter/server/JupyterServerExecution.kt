/*
 * Runs one managed Jupyter server process for a module and reports its progress through a state
 * value and two futures. startServer builds the command line and process handler and moves the
 * state from Stopped to Starting. It then lets the caller hook the handler on the UI thread before
 * process events begin. Handler callbacks complete connectionFuture with the connection parameters
 * or an exception, and complete shutdownFuture when the process ends or the launch fails.
 * stopServer cancels the pending connection, destroys the process and returns shutdownFuture so
 * callers can wait for termination.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand
import org.jetbrains.plugins.notebooks.jupyter.connections.management.createJupyterCommandLine
import java.util.concurrent.Future

class JupyterServerExecution {
    private var managedConnectionHandler: JupyterNotebookProcessHandler? = null
    /**
     * Completes at most once, because Guava's set, setException and cancel are ignored after the
     * future is done. A termination after a successful start therefore leaves the delivered
     * parameters in place.
     */
    private val _connectionFuture = SettableFuture.create<JupyterConnectionParameters>()
    private val shutdownFuture = SettableFuture.create<JupyterConnectionParameters?>()

    var state: JupyterServerState = JupyterServerStopped()
        internal set

    val connectionFuture: Future<JupyterConnectionParameters>
        get() = _connectionFuture

    private fun onServerSuccessfullyStarted(connectionParameters: JupyterConnectionParameters) {
        state = JupyterServerStarted(connectionParameters)
        _connectionFuture.set(connectionParameters)
    }

    private fun onServerError(e: Exception) {
        _connectionFuture.setException(e)
        // Completing shutdownFuture here means stopServer still returns a finished future when the
        // process never got going.
        shutdownFuture.set(null)
    }

    private fun onServerFinished() {
        state = JupyterServerFinished()
        _connectionFuture.setException(IllegalStateException("Process stopped"))
        shutdownFuture.set(null)
    }

    internal fun startServer(
        module: Module,
        onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
        onServerInit: (JupyterConnectionParameters) -> Unit,
        onServerTerminated: () -> Unit,
    ) {
        try {
            doStartServer(
                module,
                onServerInit,
                onBeforeStartNotify,
                onServerTerminated,
            )
        } catch (e: Exception) {
            onServerError(e)
        }
    }

    private fun doStartServer(
        module: Module,
        onServerInit: (JupyterConnectionParameters) -> Unit,
        onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
        onServerTerminated: () -> Unit,
    ) {
        val commandLine = createJupyterCommandLine(module, JupyterCommand.START)
        val jupyterExecutablePath = commandLine.exePath
        val processHandler = JupyterNotebookProcessHandler(
            commandLine,
            { connectionHandler ->
                val it = connectionHandler.connectionParameters
                if (it == null) {
                    onServerError(IllegalStateException("Managed Jupyter Server connection parameters must not be null"))
                } else {
                    it.executablePath = jupyterExecutablePath
                    // This runs before onServerSuccessfullyStarted, so the caller's notification
                    // fires before connectionFuture completes and before the state becomes
                    // Started.
                    onServerInit(it)
                    onServerSuccessfullyStarted(it)
                }
            },
            { _, _ ->
                onServerFinished()
                onServerTerminated()
            },
            { exception, _ ->
                onServerError(exception)
            }
        )

        managedConnectionHandler = processHandler
        state = JupyterServerStarting()
        ProcessTerminatedListener.attach(processHandler, module.project)
        // startNotify begins delivering process events to the handler's listeners. Deferring it
        // until after onBeforeStartNotify lets the caller attach its UI to the handler before any
        // output or termination arrives.
        ApplicationManager.getApplication().invokeLater {
            onBeforeStartNotify(processHandler)
            processHandler.startNotify()
        }
    }

    fun stopServer(): Future<*> {
        // cancel(false) does not interrupt anything, and it has no effect if the connection future
        // has already completed.
        _connectionFuture.cancel(false)
        managedConnectionHandler?.destroyProcess()
        return shutdownFuture
    }
}
