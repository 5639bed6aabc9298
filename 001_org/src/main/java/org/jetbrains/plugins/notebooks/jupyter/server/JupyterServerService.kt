package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings

/**
 * The project service to obtain and control jupyter server instance
 */
interface JupyterServerService {
  /**
   * Null means the module has no execution to report.
   */
  fun getCurrentExecution(module: Module): JupyterServerExecution?

  /**
   * Start managed jupyter server.
   */
  fun startManagedServer(module: Module, settings: ManagedServerJupyterModuleConnectionSettings? = null, ip: String? = null): JupyterServerExecution

  /**
   * Stops the managed Jupyter server of the module.
   */
  fun stopManagedServer(module: Module)
  /**
   * Resolved through the project's service container, so callers in one project share a single
   * instance.
   */
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterServerService  = project.getService(JupyterServerService::class.java)
  }
}
