/*
 * Tracks one server execution per module in a map guarded by a single lock, and starts or stops
 * managed Jupyter servers on request. startManagedServer either reuses the module's unfinished
 * execution or registers a new one while holding the lock, then starts it after releasing the
 * lock. The start callbacks publish to the module's message bus and show notifications.
 * stopManagedServer removes the entry and stops it. After dispose, every later start call throws.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerTerminated
import org.jetbrains.plugins.notebooks.jupyter.server.ui.showJupyterServerManagementToolWindow

class JupyterServerServiceImpl(private val project: Project) : JupyterServerService, Disposable {
  private val lock = Any()

  private val currentExecutions = mutableMapOf<Module, JupyterServerExecutionImpl>()

  // Under lock, make sure we don`t start servers after being disposed
  private var isDisposed: Boolean = false

  override fun getCurrentExecution(module: Module): JupyterServerExecution? =
    synchronized(lock) {
      currentExecutions[module]
    }

  override fun startManagedServer(module: Module,
                                  settings: ManagedServerJupyterModuleConnectionSettings?,
                                  ip: String?): JupyterServerExecution {
    // The map is read and updated under the lock, but the server is started outside it.
    // startServer is true only when a new execution was just registered, so a caller that finds an
    // unfinished execution gets it back without starting another.
    val (execution, startServer) = synchronized(lock) {
      if (isDisposed) throw IllegalStateException("Already disposed")

      val currentExecution = currentExecutions[module]
      when {
        currentExecution != null && !isFinished(currentExecution.state) -> currentExecution to false
        else -> JupyterServerExecutionImpl().also { currentExecutions[module] = it } to true
      }
    }

    if (startServer) {
      // Explicit settings take priority. Otherwise the module's stored connection parameters are
      // used, and they become null if they are not the managed-server kind.
      val effectiveSettings = settings ?: JupyterConnectionParametersSettings.getConnectionParametersForModule(module) as? ManagedServerJupyterModuleConnectionSettings

      // This is evaluated each time a callback fires rather than captured once, so every callback
      // checks disposal afresh.
      fun publisher(): JupyterServerExecution.Listener? = when {
        // The module or its message bus may already be disposed when the callbacks run
        module.isDisposed -> null
        module.messageBus.let { it.isDisposed } -> null
        else -> module.messageBus.syncPublisher(JupyterServerExecution.Listener.TOPIC)
      }

      execution.startServer(
        module = module,
        effectiveSettings,
        {
          showJupyterServerManagementToolWindow(execution, it, module)
        },
        {
          publisher()?.managedServerStarted(execution, it)
          notifyJupyterServerStarted(project, it)
        },
        {
          publisher()?.managedServerStopped(execution)
          notifyJupyterServerTerminated(project)
        },
        ip,
      )
    }

    return execution
  }

  override fun stopManagedServer(module: Module) {
    synchronized(lock) {
      // Removal happens under the lock, but stopServer runs after the lock is released. A module
      // with no entry does nothing.
      currentExecutions.remove(module)
    }?.stopServer()
  }

  override fun dispose() {
    synchronized(lock) {
      isDisposed = true
      // Entries are dropped here without calling stopServer on them.
      currentExecutions.clear()
    }
  }
}
