/*
 * Merges the current cell into the cell above by deleting the text of the first child of its cell
 * marker, so its content continues the previous cell. The first cell has no cell above it, so
 * nothing happens.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterMergeCellAboveAction private constructor() : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    transformPsi(event, getActionName(JupyterMergeCellAboveAction::class)) { _, jupyterCell, editor, _ ->
      // only a cell with a cell above it can be merged upwards
      if (PsiTreeUtil.getPrevSiblingOfType(jupyterCell, JupyterCell::class.java) == null) return@transformPsi
      val cellMarker = jupyterCell.cellMarker
      val markerRange = cellMarker.firstChild.textRange
      // Only the first child's range is removed; other children of the marker remain in the
      // document.
      editor.document.deleteString(markerRange.startOffset, markerRange.endOffset)
    }
  }
}
