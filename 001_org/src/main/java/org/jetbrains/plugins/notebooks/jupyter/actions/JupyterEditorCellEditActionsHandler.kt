/*
 * Handles the notebook move-cell-up and move-cell-down requests by passing the event and action
 * name to transformPsi, together with the matching file-level moveCellUp or moveCellDown function
 * that makes the actual document change.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorCellEditActionsHandler
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell

class JupyterEditorCellEditActionsHandler : NotebookEditorCellEditActionsHandler {
  override fun moveCellUp(event: AnActionEvent, cell: NotebookCell, actionName: String?) {
    transformPsi(event, actionName, ::moveCellUp)
  }

  override fun moveCellDown(event: AnActionEvent, cell: NotebookCell, actionName: String?) {
    transformPsi(event, actionName, ::moveCellDown)
  }
}
