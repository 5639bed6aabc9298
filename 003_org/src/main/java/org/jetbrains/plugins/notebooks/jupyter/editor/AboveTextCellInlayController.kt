/*
 * Places a border panel as a component inlay right after the last line of a cell that is followed
 * by a Markdown or raw cell. The panel's UI holds this controller and a reference to its mutable
 * belowCellBorderKind. This lets the Factory reuse a controller at the same offset and just update
 * its kind instead of rebuilding the inlay. The kind is chosen by peeking at the following
 * interval without moving the iterator.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Graphics
import java.awt.Rectangle
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayController
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.ui.addComponentInlay

@Suppress("LeakingThis")
internal class AboveTextCellInlayController private constructor(
  override val factory: Factory,
  editor: EditorImpl,
  lines: IntRange,
  private var belowCellBorderKind: BelowCellBorderKind,
) : NotebookCellInlayController {
  /**
   * Handing out this and a property reference before construction ends is what LeakingThis is
   * suppressed for; the UI reads the kind through the reference, not a copy.
   */
  private val panel = JupyterCellBorderPanel.create(editor, bindToConsole = true,
                                                    ui = AboveTextCellPanelUI(editor, this::belowCellBorderKind, this))

  override val inlay =
    editor.addComponentInlay(panel, isRelatedToPrecedingText = true, showAbove = false,
                             priority = getNotebookAppearance(editor).JUPYTER_BELOW_OUTPUT_CELL_SPACERS_INLAY_PRIORITY,
                             offset = offset(editor.document, lines))

  override fun paintGutter(editor: EditorImpl, g: Graphics, r: Rectangle, interval: NotebookCellLines.Interval) {}

  class Factory : NotebookCellInlayController.Factory {
    override fun compute(editor: EditorImpl,
                         currentControllers: Collection<NotebookCellInlayController>,
                         intervalIterator: ListIterator<NotebookCellLines.Interval>): NotebookCellInlayController? {
      if (!editor.isJupyter) return null

      val cellBorderKind = chooseCellBorderKind(intervalIterator) ?: return null
      val interval = intervalIterator.next()

      val oldController = currentControllers
        .asSequence()
        .filterIsInstance<AboveTextCellInlayController>()
        .firstOrNull { controller ->
          isRelatedToPrecedingText == controller.inlay.isRelatedToPrecedingText
          && controller.inlay.offset == offset(editor.document, interval.lines)
        }
      if (oldController != null) {
        // Reuse matches only binding and offset, so a changed kind is written into the existing
        // controller.
        oldController.belowCellBorderKind = cellBorderKind
        return oldController
      }

      return AboveTextCellInlayController(this, editor, interval.lines, cellBorderKind)
    }
  }

  companion object {
    private const val isRelatedToPrecedingText = true

    private fun offset(document: Document, codeLines: IntRange): Int =
      document.getLineEndOffset(codeLines.endInclusive)

    /**
     * The method reads the current interval, peeks at the next and steps back twice, so compute's
     * next() gets the current one again. Code followed by Markdown or raw gives
     * CodeCellToTextCell. Any other cell followed by Markdown or raw gives BetweenTextCells. A
     * following code cell, or no following cell, gives null.
     */
    private fun chooseCellBorderKind(intervalIterator: ListIterator<NotebookCellLines.Interval>): BelowCellBorderKind? {
      val currentInterval = intervalIterator.next()
      val nextInterval = if (intervalIterator.hasNext()) intervalIterator.next().also { intervalIterator.previous() } else null
      intervalIterator.previous()

      return when {
        currentInterval.type == NotebookCellLines.CellType.CODE && (nextInterval?.type == NotebookCellLines.CellType.MARKDOWN || nextInterval?.type == NotebookCellLines.CellType.RAW) -> CodeCellToTextCell
        nextInterval?.type == NotebookCellLines.CellType.MARKDOWN || nextInterval?.type == NotebookCellLines.CellType.RAW -> BetweenTextCells
        else -> null
      }
    }
  }
}
