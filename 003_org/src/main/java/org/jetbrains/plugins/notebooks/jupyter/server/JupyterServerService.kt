/*
 * Defines the project-level service that starts, looks up and stops managed Jupyter servers, each
 * keyed by its `JupyterManagedServerConfiguration`.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings

interface JupyterServerService {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterServerService =
      project.service<JupyterServerService>()
  }

  /**
   * A null result means no execution is recorded for this configuration.
   */
  fun getCurrentExecution(managedServerConfiguration: JupyterManagedServerConfiguration): JupyterServerExecution?

  fun startManagedServer(
    managedServerConfiguration: JupyterManagedServerConfiguration,
    settings: ManagedServerJupyterModuleConnectionSettings? = null,
  ): JupyterServerExecution

  /**
   * Callers can wait on the returned future instead of blocking the calling thread while the
   * server shuts down.
   */
  fun stopManagedServer(managedServerConfiguration: JupyterManagedServerConfiguration): CompletableFuture<*>
}
