/*
 * Shows a delimiter panel above a Jupyter code cell as a component inlay, filled with the actions
 * of the customizable "Jupyter.AboveCellPanel" group. The nested Factory is called once per cell
 * interval: it picks a border kind, takes that interval from the iterator, and returns an existing
 * controller when one matches, otherwise a new one. When the kind is CodeRoof, the controller also
 * adds a gutter marker over the cell's lines.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.ide.ui.customization.CustomActionsSchema
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import java.awt.Graphics
import java.awt.Rectangle
import org.jetbrains.plugins.notebooks.ui.visualization.NotebookAboveCellDelimiterPanel
import org.jetbrains.plugins.notebooks.ui.visualization.NotebookAboveCodeCellGutterLineMarkerRenderer
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayController
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

import org.jetbrains.plugins.notebooks.visualization.ui.addComponentInlay

internal class AboveCodeCellInlayController private constructor(
  override val factory: Factory,
  editor: EditorImpl,
  lines: IntRange,
  private val aboveCellBorderKind: AboveCellBorderKind,
) : NotebookCellInlayController {
  private val panel = NotebookAboveCellDelimiterPanel(editor)

  init {
    // The group is resolved through the actions schema so that user customizations apply, and the
    // panel's flag records whether the kind is CodeRoof.
    val actionGroup = CustomActionsSchema.getInstance().getCorrectedAction("Jupyter.AboveCellPanel") as ActionGroup
    panel.initialize(actionGroup.getChildren(createAnActionEvent(actionGroup)), aboveCellBorderKind is CodeRoof)
  }

  /**
   * The inlay is shown above its offset and bound to the preceding text; e.g. if the first line
   * ends at 40 in a 100-character document it sits at 41, but in a 40-character document at 40.
   */
  override val inlay = editor.addComponentInlay(panel, isRelatedToPrecedingText = true, showAbove = true,
                                                priority = getNotebookAppearance(editor).JUPYTER_CELL_SPACERS_INLAY_PRIORITY,
                                                offset = offset(editor.document, lines))

  override fun paintGutter(editor: EditorImpl, g: Graphics, r: Rectangle, interval: NotebookCellLines.Interval) {}

  override fun createGutterRendererLineMarker(editor: EditorEx, interval: NotebookCellLines.Interval) {
    // The marker runs from the first line's start to the last line's end at layer 900, and its
    // renderer receives this inlay's id.
    if (aboveCellBorderKind is CodeRoof) {
      val startOffset = editor.document.getLineStartOffset(interval.lines.first)
      val endOffset = editor.document.getLineEndOffset(interval.lines.last)
      val inlay = inlay
      editor.markupModel.addRangeHighlighterAndChangeAttributes(
        null, startOffset, endOffset, 900,
        HighlighterTargetArea.LINES_IN_RANGE, false) { it.lineMarkerRenderer = NotebookAboveCodeCellGutterLineMarkerRenderer(it, (inlay as RangeMarkerEx).id) }
    }
  }

  class Factory : NotebookCellInlayController.Factory {
    override fun compute(editor: EditorImpl,
                         currentControllers: Collection<NotebookCellInlayController>,
                         intervalIterator: ListIterator<NotebookCellLines.Interval>): NotebookCellInlayController? {
      if (!editor.isJupyter) return null

      // The method returns null when no kind applies; next() then takes the interval this call
      // handles.
      val cellBorderKind = chooseAboveCellBorderKind(intervalIterator) ?: return null
      val interval = intervalIterator.next()

      // Reuse needs the same binding, offset and kind; as the kind is a val, a changed kind yields
      // a new controller.
      val oldController = currentControllers
        .asSequence()
        .filterIsInstance<AboveCodeCellInlayController>()
        .firstOrNull { controller ->
          isRelatedToPrecedingText == controller.inlay.isRelatedToPrecedingText
          && controller.inlay.offset == offset(editor.document, interval.lines)
          && controller.aboveCellBorderKind == cellBorderKind
        }
      if (oldController != null)
        return oldController

      return AboveCodeCellInlayController(this, editor, interval.lines, cellBorderKind)
    }
  }

  companion object {
    private const val isRelatedToPrecedingText = true

    // Just after the end of the cell's first line, clamped to the document length.
    private fun offset(document: Document, codeLines: IntRange): Int =
      minOf(document.getLineEndOffset(codeLines.start) + 1, document.textLength)
  }
}
