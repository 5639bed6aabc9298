/*
 * Same start behaviour, but bound to a module fixed at construction, so it ignores the event's
 * context. It is enabled whenever that module's server is not reported as started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class JupyterStartServerExecutionAction(private val module: Module) : JupyterStartServerActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    val service = JupyterServerService.getInstance(module.project)
    service.startManagedServer(module)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    presentation.isEnabled = !isJupyterServerStarted(module)
  }
}
