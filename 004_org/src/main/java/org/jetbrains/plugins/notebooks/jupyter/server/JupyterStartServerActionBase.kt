package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

/**
 * An action that starts the managed Jupyter server of a module.
 */
abstract class JupyterStartServerActionBase : AnAction(JupyterBundle.message("Jupyter.start.server.action.text"), null, startServerIcon) {
  protected fun getModule(e: AnActionEvent): Module? = e.module
}
