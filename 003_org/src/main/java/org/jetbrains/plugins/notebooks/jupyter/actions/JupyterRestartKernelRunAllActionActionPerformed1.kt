/*
 * A boolean callback bound to one action event: true calls restartKernel with the run-all action's
 * simple class name, and false passes the event to doRunAll.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAction

private class JupyterRestartKernelRunAllActionActionPerformed1(private val e: AnActionEvent) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    if (it) {
      e.restartKernel(NotebookRunAllAction::class.simpleName)
    }
    else {
      doRunAll(e)
    }
  }
}
