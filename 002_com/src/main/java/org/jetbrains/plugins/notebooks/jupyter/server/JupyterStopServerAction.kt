/*
 * Stops the managed Jupyter server of the module taken from the action event, and stays enabled
 * only when a module is found and its server is reported as started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStopServerAction : JupyterStopManageActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    val module = e.getModule() ?: return
    JupyterServerService.getInstance(module.project).stopManagedServer(module)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val module = e.getModule()
    presentation.isEnabled = module != null && isJupyterServerStarted(module)
  }
}
