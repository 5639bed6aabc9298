/*
 * Merges the following cell into the current one by deleting the text of the first child of the
 * next cell's marker. The last cell has no next sibling cell, so it is left unchanged.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterMergeCellBelowAction private constructor() : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    transformPsi(event, getActionName(JupyterMergeCellBelowAction::class)) { _, jupyterCell, editor, _ ->
      val nextCell = PsiTreeUtil.getNextSiblingOfType(jupyterCell, JupyterCell::class.java) ?: return@transformPsi
      val cellMarker = nextCell.cellMarker
      // The range comes from the next cell, not the current one, so the boundary below is removed.
      val markerRange = cellMarker.firstChild.textRange
      editor.document.deleteString(markerRange.startOffset, markerRange.endOffset)
    }
  }
}
