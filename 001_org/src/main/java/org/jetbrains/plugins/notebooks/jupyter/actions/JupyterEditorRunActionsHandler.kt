/*
 * Routes notebook run actions to Jupyter cells. The single-cell variants ignore any cell that is
 * not a JupyterCell, run it through doRunCell, and may then insert a cell or move the caret. The
 * run-all variants pass straight to the top-level helpers.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterEditorRunActionsHandler : NotebookEditorRunActionsHandler {

  override fun runCell(event: AnActionEvent, cell: NotebookCell) {
    if (cell is JupyterCell)
      doRunCell(event, cell)
  }

  override fun runCellSelectBelow(event: AnActionEvent, cell: NotebookCell) {
    if (cell !is JupyterCell)
      return

    // doRunCell returns null when the project or virtual file is missing, so in that case no caret
    // move or insertion happens.
    doRunCell(event, cell)?.let {
      // The last cell has nothing below it to select, so a new one is added instead
      if (it.nextSibling == null)
        it.insertCellBelow(event)
      else
        setCaretAndScrollPosition(it, event, ::getNextOffset)
    }
  }

  override fun runCellInsertBelow(event: AnActionEvent, cell: NotebookCell) {
    if (cell !is JupyterCell)
      return

    doRunCell(event, cell)?.let {
      it.insertCellBelow(event)
    }
  }

  override fun runAll(event: AnActionEvent) {
    doRunAll(event)
  }

  override fun runAllAbove(event: AnActionEvent, cell: NotebookCell) {
    doRunAllAbove(event, cell)
  }

  override fun runAllBelow(event: AnActionEvent, cell: NotebookCell) {
    doRunAllBelow(event, cell)
  }

}
