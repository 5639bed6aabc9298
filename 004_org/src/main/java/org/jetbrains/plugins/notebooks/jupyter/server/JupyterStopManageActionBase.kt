package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

/**
 * An action that stops the managed Jupyter server of a module.
 */
abstract class JupyterStopManageActionBase : AnAction(JupyterBundle.message("Jupyter.stop.server.action.text"), null, stopServerIcon) {
  protected fun getModule(e: AnActionEvent): Module? = e.module
}
