/*
 * Restarts the notebook's kernel: update runs checkKernelAvailable on the event, and
 * actionPerformed calls restartKernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRestartKernelAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.checkKernelAvailable()
  }

  override fun actionPerformed(e: AnActionEvent) {
    e.restartKernel()
  }
}
