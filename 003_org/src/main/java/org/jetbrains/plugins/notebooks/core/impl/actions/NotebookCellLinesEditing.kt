package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.TextRange
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellSelectionModel
import org.jetbrains.plugins.notebooks.visualization.firstContentLine
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel
import org.jetbrains.plugins.notebooks.visualization.lastContentLine

/** Whether the editor's document is cut into cells and the editor has a cell selection. */
fun Editor.hasCellLinesAndSelectionSupport(): Boolean =
  NotebookCellLines.hasSupport(this) && getCellSelectionModel() != null

/** Editing is allowed when the context's notebook editor is there and its document may be written. */
fun AnActionEvent.isEditingAllowed(): Boolean =
  dataContext.getAnyEditor()?.document?.isWritable == true

/** Scrolls the editor to the start of the line. */
fun Editor.scrollTo(line: Int, scrollType: ScrollType) {
  scrollingModel.scrollTo(LogicalPosition(line, 0), scrollType)
}

/**
 * Inserts the cells of [text] (cell text as the notebook's text holds it, each cell a marker line and its source) so that the first
 * of them gets [targetOrdinal]: before that cell, or after the last cell when there is none. Cells are separated by one line break.
 * Returns the inserted cells.
 */
fun insertCells(document: Document, lines: NotebookCellLines, text: String, targetOrdinal: Int, isNewCell: Boolean): List<NotebookCellLines.Interval> {
  val before = lines.intervals
  val target = before.getOrNull(targetOrdinal)
  when {
    target != null -> document.insertString(document.getLineStartOffset(target.lines.first), text + "\n")
    document.textLength == 0 -> document.insertString(0, text)
    else -> document.insertString(document.textLength, "\n" + text)
  }
  val after = lines.intervals
  val first = minOf(targetOrdinal, before.size)
  return after.subList(first, first + (after.size - before.size))
}

/**
 * Converts the selected cells that are of another type to [newType]: each keeps its content lines under the marker that the
 * editor's edit helper makes for the new type. The cells are changed from the last one up, so the earlier ones keep their lines.
 */
fun convertCells(editor: Editor, lines: NotebookCellLines, cellSelection: NotebookCellSelectionModel, newType: NotebookCellLines.CellType) {
  val helper = NotebookCellLinesEditHelper.get(editor) ?: return
  val document = editor.document
  for (cell in cellSelection.selectedCells.filter { it.type != newType }.sortedByDescending { it.ordinal }) {
    val interval = lines.intervals.getOrNull(cell.ordinal) ?: continue
    val source =
      if (interval.firstContentLine > interval.lastContentLine) ""
      else document.getText(TextRange(document.getLineStartOffset(interval.firstContentLine), document.getLineEndOffset(interval.lastContentLine)))
    val cellText = helper.makeCell(source, newType) ?: continue
    document.replaceString(document.getLineStartOffset(interval.lines.first), document.getLineEndOffset(interval.lines.last), cellText)
  }
}

/** The text of [cells] (a run of neighbouring cells), from the first one's marker line to the last one's last line. */
fun cellsText(document: Document, cells: List<NotebookCellLines.Interval>): String =
  document.getText(TextRange(document.getLineStartOffset(cells.first().lines.first), document.getLineEndOffset(cells.last().lines.last)))

/**
 * Deletes [cells] (a run of neighbouring cells) with the line break that parts them from the next cell, or, when they are the last
 * cells, from the cell before them.
 */
fun deleteCells(document: Document, lines: NotebookCellLines, cells: List<NotebookCellLines.Interval>) {
  val intervals = lines.intervals
  val next = intervals.getOrNull(cells.last().ordinal + 1)
  val previous = intervals.getOrNull(cells.first().ordinal - 1)
  when {
    next != null -> document.deleteString(document.getLineStartOffset(cells.first().lines.first), document.getLineStartOffset(next.lines.first))
    previous != null -> document.deleteString(document.getLineEndOffset(previous.lines.last), document.textLength)
    else -> document.deleteString(0, document.textLength)
  }
}
