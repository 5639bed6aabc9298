/*
 * Checks kernel availability when invoked and restarts only if the answer is true, then runs the
 * action whose ID is NotebookRunAllAction's simple name.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAction

class JupyterRestartKernelRunAllAction : JupyterEditorActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    e.checkKernelAvailable {
      if (it) e.restartKernel(NotebookRunAllAction::class.simpleName)
    }
  }

}
