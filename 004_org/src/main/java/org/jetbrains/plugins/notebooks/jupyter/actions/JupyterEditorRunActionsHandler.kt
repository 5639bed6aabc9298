/*
 * Implements the notebook run actions by handing each one to a top-level run function. The
 * select-below and insert-below variants act on the cell that doRunCell returns, and do nothing
 * more when it returns null.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler

class JupyterEditorRunActionsHandler : NotebookEditorRunActionsHandler {

  override fun runCell(event: AnActionEvent) {
    doRunCell(event)
  }

  override fun runCellSelectBelow(event: AnActionEvent) {
    val psiCell = doRunCell(event)
    if (psiCell != null) {
      // When the run cell is the last one, a new cell is added below it; otherwise the caret moves
      // to the end of the run cell's text.
      if (psiCell.nextSibling == null) psiCell.insertCellBelow(event)
      else setCaretAndScrollPosition(psiCell, event) { textOffset + textLength }
    }
  }

  override fun runCellInsertBelow(event: AnActionEvent) {
    val psiCell = doRunCell(event)
    psiCell?.insertCellBelow(event)
  }

  override fun runAll(event: AnActionEvent) {
    doRunAll(event)
  }

  override fun runAllAbove(event: AnActionEvent) {
    doRunAllAbove(event)
  }

  override fun runAllBelow(event: AnActionEvent) {
    doRunAllBelow(event)
  }
}
