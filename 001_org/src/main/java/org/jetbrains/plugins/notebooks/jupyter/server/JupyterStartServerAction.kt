/*
 * Starts the managed Jupyter server for the module taken from the event. It is enabled only when a
 * module exists and its server is not yet started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStartServerAction : JupyterStartServerActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    getModule(e)?.let { module ->
      JupyterServerService.getInstance(module.project).startManagedServer(module)
    }
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    getModule(e).let {
      presentation.isEnabled = !(it == null || isJupyterServerStarted(it))
    }
  }
}
