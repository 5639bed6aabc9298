/*
 * update calls checkKernelAvailable and actionPerformed calls restartKernel; getActionUpdateThread
 * returns BGT, so update runs on a background thread rather than the UI thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRestartKernelAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    checkKernelAvailable(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    restartKernel(e)
  }
}
