/*
 * Stops and unregisters the managed Jupyter server of the event's module. It is enabled only when
 * a module is present and its server is started, the inverse of the start action's condition.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStopServerAction : JupyterStopManageActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    getModule(e)?.let { module ->
      JupyterServerService.getInstance(module.project).stopManagedServer(module)
    }
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    getModule(e).let { module ->
      presentation.isEnabled = module != null && isJupyterServerStarted(module)
    }
  }
}
