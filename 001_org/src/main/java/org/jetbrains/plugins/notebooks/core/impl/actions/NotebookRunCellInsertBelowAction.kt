/*
 * Hands the event to runCellInsertBelow on the handler withRunActionsHandler finds, building on
 * JupyterEditorActionBase rather than NotebookEditorActionBase.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase

class NotebookRunCellInsertBelowAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    withRunActionsHandler(event) {
      runCellInsertBelow(event)
    }
  }
}
