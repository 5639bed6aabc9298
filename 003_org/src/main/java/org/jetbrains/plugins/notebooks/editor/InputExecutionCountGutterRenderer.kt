/*
 * Paints an "In <count>" label in the gutter for the cell spanning lineRange. The label is
 * right-aligned within the painted rectangle and uses a font one point smaller than the editor's
 * plain font. It is drawn only when its line falls between the logical lines at the top and bottom
 * of the current clip.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import java.awt.Graphics
import java.awt.Point
import java.awt.Rectangle
import kotlin.math.max
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettings
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance

class InputExecutionCountGutterRenderer(private val lineRange: IntRange, private val executionCountText: String) : LineMarkerRendererEx {
  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    val visibleStartLine = editor.xyToVisualPosition(Point(0, g.clip.bounds.y)).line
    val visibleEndLine = editor.xyToVisualPosition(Point(0, g.clip.bounds.run { y + height })).line
    val renderLine = editor.visualToLogicalPosition(VisualPosition(visibleStartLine, 0)).line
    val visibleEndLogicalLine = editor.visualToLogicalPosition(VisualPosition(visibleEndLine, 0)).line
    // The label sits on the range's second line when the range spans several lines, and otherwise
    // on its first line: for 10..15 that gives 11, for 10..10 it gives 10.
    val actualRenderedLineNumber = lineRange.first + (lineRange.last - lineRange.first).coerceAtMost(1)
    // Painting is skipped when the label line lies wholly outside the logical lines the clip
    // covers.
    if (renderLine > actualRenderedLineNumber || visibleEndLogicalLine < actualRenderedLineNumber) return
    val notebookAppearance = editor.getNotebookAppearance()
    val showCellToolbar = JupyterDSSettings.getInstance().isCellToolbarShown
    val toolbarHeight = if (showCellToolbar) {
      notebookAppearance.CELL_TOOLBAR_TOTAL_HEIGHT
    } else 0
    // While the cell toolbar is shown, the label is raised by the toolbar's total height.
    val lineStartY = editor.logicalPositionToXY(LogicalPosition(actualRenderedLineNumber, 0)).y - toolbarHeight
    val text = "In $executionCountText"
    val defaultFont = editor.colorsScheme.getFont(EditorFontType.PLAIN)
    // The max keeps the derived size at least 1 for very small fonts.
    val smallerFont = defaultFont.deriveFont(max(1f, defaultFont.size2D - 1f))
    g.font = smallerFont
    g.color = notebookAppearance.getGutterInputExecutionCountForegroundColor(editor.colorsScheme)
    // draw the text right aligned:
    g.drawString(text,
                 r.width - FontLayoutService.getInstance().stringWidth(g.fontMetrics, text) - notebookAppearance.LINE_NUMBERS_MARGIN - notebookAppearance.leftBorderWidth - notebookAppearance.EXTRA_PADDING_EXECUTION_COUNT,
                 lineStartY + editor.ascent)

  }

  override fun getPosition() = LineMarkerRendererEx.Position.CUSTOM

}
