/*
 * Runs one managed server process by building its command line and wrapping it in a process
 * handler. The handler's init, init-error and termination callbacks become state changes and
 * settle a single connection future. Every state assignment goes through the setter, which tells
 * each registered listener synchronously. The future can complete only once, so the first of set,
 * setException or cancel wins and later calls are ignored; a second startServer on the same
 * instance cannot change an already settled future. stopServer cancels the future before
 * destroying the process on a pooled thread.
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

internal class JupyterServerExecutionImpl : JupyterServerExecution {
  /**
   * Null until startServer builds a handler; while null, stopServer has nothing to destroy and
   * returns an already completed future.
   */
  private var managedConnectionHandler: JupyterNotebookProcessHandler? = null

  private val _connectionFuture = SettableFuture.create<JupyterConnectionParameters>()
  override val connectionFuture: Future<JupyterConnectionParameters> get() = _connectionFuture

  override var state: JupyterServerState = JupyterServerStopped()
    /**
     * Listeners run inside the assignment, on whatever thread sets the state.
     */
    internal set(state) {
      field = state
      notifyStateListeners(state)
    }

  /**
   * Because this list is public and mutable, it can be replaced directly; addStateListener only
   * appends, so a listener added twice is notified twice.
   */
  var stateListeners: MutableList<JupyterServerStateListener> = arrayListOf()

  private fun setJupyterServerStartedState(connectionParameters: JupyterConnectionParameters) {
    state = JupyterServerStarted(connectionParameters)
    // The state and listeners update before the future completes, so listeners have already run by
    // the time a waiter's get() returns the parameters.
    _connectionFuture.set(connectionParameters)
  }

  private fun setRetrieveConnectionParametersException(e: Exception) {
    _connectionFuture.setException(e)
  }

  private fun setJupyterServerFinishedState(e: Exception? = null, handler: JupyterNotebookProcessHandler? = null) {
    state = JupyterServerFinished()
    // Without an explicit exception, the IllegalStateException message ends with the handler's
    // collected error data.
    _connectionFuture.setException(e ?: IllegalStateException("Jupyter server process finished${handler?.collectErrorData()}"))
  }

  override fun addStateListener(listener: JupyterServerStateListener) {
    stateListeners.add(listener)
  }

  private fun notifyStateListeners(newState: JupyterServerState) {
    for (listener in stateListeners) listener.stateChanged(newState)
  }

  internal fun startServer(
    module: Module,
    settings: ManagedServerJupyterModuleConnectionSettings?,
    onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
    onServerInit: (JupyterConnectionParameters) -> Unit,
    onServerTerminated: () -> Unit,
    ip: String?,
  ) {
    // Only building the command line and the handler is guarded; a failure there marks the server
    // finished and fails the future without ever entering Starting.
    val processHandler = try {
      val commandLine = createJupyterCommandLine(module, settings, command = JupyterCommand.START, ip)
      val jupyterExecutablePath = commandLine.exePath
      JupyterNotebookProcessHandler(
        commandLine = commandLine,
        onInit = { processHandler ->
          val connectionParameters = processHandler.connectionParameters
          if (connectionParameters != null) {
            // Records the executable from the command line on the parameters before the caller's
            // onServerInit sees them.
            connectionParameters.executablePath = jupyterExecutablePath
            onServerInit(connectionParameters)
            setJupyterServerStartedState(connectionParameters)
          }
          else {
            // Null parameters fail the future but leave the state at Starting.
            setRetrieveConnectionParametersException(IllegalStateException(
              "Managed Jupyter Server connection parameters must not be null"
            ))
          }
        },
        onTerminate = { processHandler, _ ->
          setJupyterServerFinishedState(handler = processHandler)
          onServerTerminated()
        },
        onInitError = { exception, _ ->
          setRetrieveConnectionParametersException(exception)
        }
      )
    }
    catch (e: Exception) {
      setJupyterServerFinishedState(e)
      return
    }

    managedConnectionHandler = processHandler

    // Starting is set only after the handler exists and before the process starts, so a failed
    // build never reports Starting.
    state = JupyterServerStarting()

    ProcessTerminatedListener.attach(processHandler, module.project)

    // The caller's hook and startNotify run later on the UI thread, so startServer returns before
    // output processing begins.
    ApplicationManager.getApplication()
      .invokeLater {
        onBeforeStartNotify(processHandler)
        processHandler.startNotify()
      }
  }

  override fun stopServer(): Future<*> {
    // cancel(false) has no effect if the future already holds parameters or an error.
    _connectionFuture.cancel(false)
    // The returned future completes once destroyProcess returns on the pooled thread.
    return managedConnectionHandler
             ?.run { ApplicationManager.getApplication().executeOnPooledThread(Runnable { destroyProcess() }) }
           ?: Futures.immediateFuture(null)
  }
}
