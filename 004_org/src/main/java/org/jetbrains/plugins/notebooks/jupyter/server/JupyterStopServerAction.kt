/*
 * Stops the managed server of the module resolved from the event through the project service. The
 * action is enabled only when a module is found and its server is reported as started, the
 * opposite of the start action.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStopServerAction : JupyterStopManageActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    val module = getModule(e) ?: return
    val service = JupyterServerService.getInstance(module.project)
    service.stopManagedServer(module)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val module = getModule(e)
    presentation.isEnabled = module != null && isJupyterServerStarted(module)
  }
}
