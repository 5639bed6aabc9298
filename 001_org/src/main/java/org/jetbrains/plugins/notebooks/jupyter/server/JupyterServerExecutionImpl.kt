/*
 * Runs a managed Jupyter server process and reports its lifecycle in two ways: a state property
 * that notifies listeners on each assignment, and a single-completion future of connection
 * parameters. startServer sets up process handler callbacks that complete the future and set
 * started or finished state, then queues the launch on the UI thread. stopServer cancels the
 * future and destroys the process.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import java.util.concurrent.Future
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand
import org.jetbrains.plugins.notebooks.jupyter.connections.management.createJupyterCommandLine

class JupyterServerExecutionImpl : JupyterServerExecution {
  private var managedConnectionHandler: JupyterNotebookProcessHandler? = null
  /**
   * Completes at most once; after a value, an exception or cancellation, later set or setException
   * calls are ignored.
   */
  private val _connectionFuture: SettableFuture<JupyterConnectionParameters> = SettableFuture.create()
  override val connectionFuture: Future<JupyterConnectionParameters>
    get() = _connectionFuture
  override var state: JupyterServerState = JupyterServerStopped()
    /**
     * Every assignment notifies all listeners, even when the new state equals the old one.
     */
    internal set(value) {
      field = value
      notifyStateListeners(value)
    }

  private fun setJupyterServerStartedState(connectionParameters: JupyterConnectionParameters) {
    state = JupyterServerStarted(connectionParameters)
    _connectionFuture.set(connectionParameters)
  }

  private fun setRetrieveConnectionParametersException(e: Exception) {
    _connectionFuture.setException(e)
  }

  private fun setJupyterServerFinishedState(
    e: Exception? = null,
    handler: JupyterNotebookProcessHandler? = null
  ) {
    state = JupyterServerFinished()
    // An explicit exception is used as is; otherwise the failure message carries the handler's
    // collected error data.
    _connectionFuture.setException(e ?: IllegalStateException("Jupyter server process finished" + handler?.collectErrorData()))
  }

  override fun addStateListener(listener: JupyterServerStateListener) {
    stateListeners.add(listener)
  }

  private fun notifyStateListeners(newState: JupyterServerState) = stateListeners.forEach {
    it.stateChanged(newState)
  }

  var stateListeners: MutableList<JupyterServerStateListener> = mutableListOf()

  /**
   * Start managed jupyter server.
   */
  internal fun startServer(module: Module,
                           settings: ManagedServerJupyterModuleConnectionSettings?,
                           onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
                           onServerInit: (JupyterConnectionParameters) -> Unit,
                           onServerTerminated: () -> Unit,
                           ip: String?) {
    val jupyterExecutablePath: String
    try {
      val commandLine = createJupyterCommandLine(module,
                                                 settings,
                                                 JupyterCommand.START,
                                                 ip)

      jupyterExecutablePath = commandLine.exePath


      // The callbacks are, in order: parameters retrieved, process terminated, and parameter
      // retrieval failed. Only the first one can move the state to started.
      managedConnectionHandler = JupyterNotebookProcessHandler(
        commandLine,
        { handler ->
          handler.connectionParameters.let { connectionParameters ->
            if (connectionParameters == null) {
              setRetrieveConnectionParametersException(IllegalStateException("Managed Jupyter Server connection parameters must not be null"))
            }
            else {
              connectionParameters.executablePath = jupyterExecutablePath
              onServerInit(connectionParameters)
              // onServerInit runs before the state changes and before the future completes.
              setJupyterServerStartedState(connectionParameters)
            }
          }
        },
        { handler, _ ->
          setJupyterServerFinishedState(handler = handler)
          onServerTerminated()
        },
        { exception, _ ->
          setRetrieveConnectionParametersException(exception)
        })
    }
    catch (e: Exception) {
      // Building the command line or handler failed, so no process exists. State goes straight to
      // finished, with e as the future's failure.
      setJupyterServerFinishedState(e)
      return
    }

    // Set before the launch is queued, so listeners see starting before the process is started.
    state = JupyterServerStarting()
    // Non-null, because the try either assigned the handler or returned.
    val processHandler = managedConnectionHandler!!
    ProcessTerminatedListener.attach(processHandler, module.project)
    // The launch is deferred to the UI thread, so startServer returns with the state at starting.
    ApplicationManager.getApplication().invokeLater {
      onBeforeStartNotify(processHandler)
      processHandler.startNotify()
    }
  }

  /**
   * Stops the managed Jupyter server.
   */
  override fun stopServer(): Future<*> {
    // Has no effect if the future already completed; otherwise anyone waiting on it gets a
    // cancellation.
    _connectionFuture.cancel(false)
    return managedConnectionHandler?.run {
      // Process destruction runs on a pooled thread. With no handler, an already-completed future
      // is returned.
      ApplicationManager.getApplication().executeOnPooledThread(Runnable { destroyProcess() })
    } ?: Futures.immediateFuture(null)
  }
}
