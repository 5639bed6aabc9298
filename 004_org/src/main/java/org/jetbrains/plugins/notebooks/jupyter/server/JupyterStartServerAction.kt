/*
 * Starts the managed server for the module resolved from the action event. The action is enabled
 * only when a module is found and its server is not reported as started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStartServerAction : JupyterStartServerActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    val module = getModule(e) ?: return
    val service = JupyterServerService.getInstance(module.project)
    service.startManagedServer(module)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val module = getModule(e)
    presentation.isEnabled = module != null && !isJupyterServerStarted(module)
  }
}
