package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRestartKernelClearOutputsAction : AnAction() {
  override fun update(e: AnActionEvent) {
    checkKernelAvailable(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // After the restart, runs the action whose id is the clear-outputs action's simple class name.
    restartKernel(e, JupyterClearOutputsAction::class.simpleName)
  }
}
