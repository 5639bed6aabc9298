package org.jetbrains.plugins.notebooks.visualization

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.Editor

/** The editors of a context, each with the offset that an action works at. */
@JvmField
val EDITORS_WITH_OFFSETS_DATA_KEY: DataKey<List<Pair<Editor, Int>>> = DataKey.create("EDITORS_WITH_OFFSETS_DATA_KEY")

/** The cells selected in a notebook editor; the primary one is the cell of the caret. */
interface NotebookCellSelectionModel {
  val primarySelectedCell: NotebookCellLines.Interval

  val selectedCells: List<NotebookCellLines.Interval>

  fun selectSingleCell(cell: NotebookCellLines.Interval)
}

/** The cell selection of an editor whose document has cells, else null. */
fun Editor.getCellSelectionModel(): NotebookCellSelectionModel? =
  if (NotebookCellLines.hasSupport(document)) CaretBasedCellSelectionModel(this) else null

/** The cells of the lines from the selection's start to the caret (the caret's cell alone when nothing is selected). */
private class CaretBasedCellSelectionModel(private val editor: Editor) : NotebookCellSelectionModel {
  private val caretLine: Int
    get() = editor.document.getLineNumber(editor.caretModel.offset)

  override val primarySelectedCell: NotebookCellLines.Interval
    get() = editor.getCell(caretLine)

  override val selectedCells: List<NotebookCellLines.Interval>
    get() {
      val selection = editor.selectionModel
      val firstLine = if (selection != null && selection.hasSelection()) editor.document.getLineNumber(selection.selectionStart) else caretLine
      return editor.getCells(minOf(firstLine, caretLine)..maxOf(firstLine, caretLine))
    }

  /** The caret goes to the start of the cell's first line of content. */
  override fun selectSingleCell(cell: NotebookCellLines.Interval) {
    val line = minOf(cell.firstContentLine, cell.lines.last)
    editor.caretModel.moveToOffset(editor.document.getLineStartOffset(line))
  }
}
