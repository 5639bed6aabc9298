/*
 * Declares the project service that reports a module's current server execution and starts or
 * stops a managed server for it; getInstance fetches it from the project's services.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings

interface JupyterServerService {
  companion object {

    @JvmStatic
    fun getInstance(project: Project): JupyterServerService =
      project.getService(JupyterServerService::class.java)
  }

  /**
   * Null when the module has no current execution.
   */
  fun getCurrentExecution(module: Module): JupyterServerExecution?

  fun startManagedServer(module: Module, settings: ManagedServerJupyterModuleConnectionSettings? = null,
                         ip: String? = null): JupyterServerExecution

  fun stopManagedServer(module: Module)
}
