/*
 * Paints a cell border panel's background: in the code-cell background colour, it draws a
 * one-pixel horizontal line only when the cell sits between two text cells.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Graphics
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayController

class AboveTextCellPanelUI(
  editor: EditorImpl,
  private val belowCellBorderKind: () -> BelowCellBorderKind,
  controller: NotebookCellInlayController
) : CellBorderPanelUIBase(editor, controller) {
  override fun paintBackground(g: Graphics, c: JComponent) {
    val appearance = editor.getNotebookAppearance()
    g.color = appearance.getCodeCellBackground(editor.colorsScheme)

    // The kind is read through the callback on every paint, so each paint uses the current kind
    // rather than one fixed when the panel was built.
    val kind = belowCellBorderKind()
    if (kind is BetweenTextCells) {
      g.fillRect(0, kind.getLineYOffset(appearance), rectangleWidth, 1)
    }
  }
}
