/*
 * Implements the notebook run actions for Jupyter editors by delegating to the shared run helpers.
 * The two run-and-move variants then work from the last pointer that doRunCell returned.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.ScrollType

import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

class JupyterEditorRunActionsHandler : NotebookEditorRunActionsHandler {
  override fun runCell(event: AnActionEvent) {
    doRunCell(event)
  }

  override fun runCellSelectBelow(event: AnActionEvent) {
    val pointers = doRunCell(event, CellRunMode.RUN_AND_SELECT_BELOW) ?: return
    // Takes the last entry of the run list, so with several selected cells the move is relative to
    // that one; a pointer whose cell is gone gives null and nothing more happens.
    val cellPointer = pointers.lastOrNull() ?: return
    val cell = cellPointer.get() ?: return
    val editor = event.getEditor() ?: return

    val cellLines = NotebookCellLines.get(editor)
    // Ordinals index the intervals list, so running the last of five cells (ordinal 4) asks for
    // index 5, gets null and inserts a new code cell there instead.
    val nextCell = cellLines.intervals.getOrNull(cell.ordinal + 1)
    if (nextCell == null) {
      insertCell(event, cell.ordinal + 1, NotebookCellLines.CellType.CODE)
    }
    else {
      editor.getCellSelectionModel()?.selectSingleCell(nextCell)
      // Scrolls after the selection change so the caret is brought into view.
      editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE)
    }
  }

  override fun runCellInsertBelow(event: AnActionEvent) {
    val cellPointer = doRunCell(event)?.lastOrNull() ?: return
    val cell = cellPointer.get() ?: return
    insertCell(event, cell.ordinal + 1, NotebookCellLines.CellType.CODE)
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
