/*
 * Keeps one Jupyter server execution per module and starts or stops managed servers. A lock guards
 * the map and the disposed flag, but the server is started or stopped outside it, after the map is
 * already updated. Once disposed, any new start throws.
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
  private val lock = Object()
  private var isDisposed = false
  /**
   * Keyed by module. An entry stays after its server finishes until the next start replaces it or
   * stopManagedServer removes it.
   */
  private var currentExecutions = mutableMapOf<Module, JupyterServerExecutionImpl>()

  override fun getCurrentExecution(module: Module): JupyterServerExecution? {
    synchronized(lock) {
      return currentExecutions[module]
    }
  }

  override fun startManagedServer(
    module: Module,
    settings: ManagedServerJupyterModuleConnectionSettings?,
    ip: String?
  ): JupyterServerExecution {
    // Reuse a running execution for the module, otherwise register a new one that still has to be started
    val (execution, shouldStartServer) = synchronized(lock) {
      if (isDisposed) {
        throw IllegalStateException("Already disposed")
      }
      // This parses as existing ?: (new to true) because infix to binds tighter than the elvis
      // operator. A live execution therefore yields false, while a missing or finished one is
      // replaced and yields true.
      currentExecutions[module]
        ?.takeUnless { isFinished(it.state) }
        ?.let { it to false }
      ?: JupyterServerExecutionImpl().also { execution ->
        currentExecutions[module] = execution
      } to true
    }

    if (shouldStartServer) {
      // Explicit settings win. Otherwise the module's stored parameters are used only if they are
      // managed-server settings, and null is passed if not.
      execution.startServer(
        module = module,
        settings = settings ?: JupyterConnectionParametersSettings.getConnectionParametersForModule(module) as? ManagedServerJupyterModuleConnectionSettings,
        startManagedServerCallback = { handler ->
          showJupyterServerManagementToolWindow(execution, handler, module)
        },
        notifyStartServer = { connectionParameters ->
          notifyJupyterServerStarted(project, connectionParameters)
        },
        notifyTerminateServer = {
          notifyJupyterServerTerminated(project)
        },
        ip
      )
    }
    return execution
  }

  override fun stopManagedServer(module: Module) {
    // Removing under the lock means a concurrent start sees no entry and creates a new execution
    // rather than reusing the one being stopped.
    val execution = synchronized(lock) {
      currentExecutions.remove(module)
    }
    // A module with no registered execution is a no-op.
    execution?.stopServer()
  }

  override fun dispose() {
    synchronized(lock) {
      isDisposed = true
      currentExecutions.clear()
    }
  }
}
