/*
 * Moves the caret to, or tests it against, the edges of the notebook cell that holds it. Each
 * helper finds the cell from the caret's logical line. It turns the start of the cell's first
 * content line, or the end of its last content line, into a visual position. It then compares the
 * caret's visual position with that point or moves the caret to it. Up and left map to the start;
 * down and right map to the end.
 */
package org.jetbrains.plugins.notebooks.editor.actions.edit.mode

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCell
import org.jetbrains.plugins.notebooks.visualization.firstContentLine
import org.jetbrains.plugins.notebooks.visualization.lastContentLine

fun isAtVisibleCellBorder(editor: Editor, caret: Caret, direction: VerticalDirection): Boolean {
  val position: VisualPosition = caret.visualPosition
  // Both line and column must match, so a caret on the first content line but past its start
  // returns false.
  return getCellVisualBorder(editor, caret, direction) == position
}

fun isAtVisibleCellBorderLine(editor: Editor, caret: Caret, direction: VerticalDirection): Boolean {
  val caretPosition: VisualPosition = caret.visualPosition
  // The column is ignored, so a caret anywhere on the border's visual line counts, such as column
  // 7 of the last content line for DOWN.
  return getCellVisualBorder(editor, caret, direction).line == caretPosition.line
}

fun isAtVisibleCellBorder(editor: Editor, caret: Caret, direction: HorizontalDirection): Boolean {
  val caretPosition = caret.logicalPosition
  val cell = getCell(editor, caretPosition.line)
  val caretVisualPosition = caret.visualPosition
  return when (direction) {
    HorizontalDirection.LEFT -> getContentStartVisualPosition(editor, cell) == caretVisualPosition
    HorizontalDirection.RIGHT -> getContentEndVisualPosition(editor, cell) == caretVisualPosition
  }
}

fun moveCaretToVisualCellBorder(editor: Editor,
                                caret: Caret,
                                direction: VerticalDirection,
                                withSelection: Boolean) {
  val caretVisualPos = caret.visualPosition
  val targetVisualPosition = getCellVisualBorder(editor, caret, direction)
  // The move is relative, so the target becomes deltas; a caret at (4, 9) with its border at (2,
  // 0) gives dColumn -9 and dLine -2.
  val dColumn = targetVisualPosition.column - caretVisualPos.column
  val dLine = targetVisualPosition.line - caretVisualPos.line
  // Only the primary caret scrolls the view, so moving secondary carets in multi-caret editing
  // does not shift it.
  val scrollToCaret = caret == editor.caretModel.primaryCaret
  caret.moveCaretRelatively(dColumn, dLine, withSelection, scrollToCaret)
}

private fun getCellVisualBorder(editor: Editor,
                                caret: Caret,
                                direction: VerticalDirection): VisualPosition {
  val caretPosition = caret.logicalPosition
  val cell = getCell(editor, caretPosition.line)
  return when (direction) {
    VerticalDirection.UP -> getContentStartVisualPosition(editor, cell)
    VerticalDirection.DOWN -> getContentEndVisualPosition(editor, cell)
  }
}

private fun getContentStartVisualPosition(editor: Editor,
                                          cell: NotebookCellLines.Interval,
                                          ): VisualPosition {
  return editor.offsetToVisualPosition(editor.document.getLineStartOffset(cell.firstContentLine))
}

private fun getContentEndVisualPosition(editor: Editor,
                                        cell: NotebookCellLines.Interval,
                                        ): VisualPosition {
  return editor.offsetToVisualPosition(editor.document.getLineEndOffset(cell.lastContentLine))
}
