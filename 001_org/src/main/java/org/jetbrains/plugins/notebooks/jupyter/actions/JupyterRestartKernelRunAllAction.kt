package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRestartKernelRunAllAction : JupyterEditorActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    // Checks availability at click time and restarts only when the kernel is online.
    checkKernelAvailable(e) {
      if (it) restartKernel(e, JupyterRunAllAction::class.simpleName)
    }
  }

}
