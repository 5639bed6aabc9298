/*
 * Starts the managed Jupyter server for one fixed configuration. The action is disabled while
 * isJupyterServerStarted reports that configuration's server as started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration

internal class JupyterStartServerExecutionAction(
  private val managedServerConfiguration: JupyterManagedServerConfiguration
) : JupyterStartServerActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    // The project is taken from the configuration's module, and the event is ignored, so the
    // action always targets the configuration it was built with.
    val project = managedServerConfiguration.module.project
    JupyterServerService.getInstance(project).startManagedServer(managedServerConfiguration)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = !isJupyterServerStarted(managedServerConfiguration)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
