/*
 * Start action bound to one fixed module, placed in that module's server tab toolbar. It is
 * disabled while that module's server is started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class JupyterStartServerExecutionAction(private val module: Module) : JupyterStartServerActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    JupyterServerService.getInstance(module.project).startManagedServer(module)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    presentation.isEnabled = !isJupyterServerStarted(module)
  }
}
