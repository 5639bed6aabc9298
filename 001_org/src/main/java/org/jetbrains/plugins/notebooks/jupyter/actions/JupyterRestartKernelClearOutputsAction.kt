/*
 * Enabled only while the kernel is available; when performed, it restarts the kernel and then runs
 * the action whose ID is JupyterClearOutputsAction's simple name.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRestartKernelClearOutputsAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.checkKernelAvailable()
  }

  override fun actionPerformed(e: AnActionEvent) {
    e.restartKernel(JupyterClearOutputsAction::class.simpleName)
  }
}
