/*
 * Deletes the current notebook cell by editing the editor document inside transformPsi. A cell
 * with a neighbouring cell loses its whole text range. A lone cell keeps its structure, has its
 * source replaced by addExtraLines(""), and is reported to JupyterCustomizer.onOutputCleared.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.editor.addExtraLines
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource

class JupyterDeleteCellAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    transformPsi(event, getActionName(JupyterDeleteCellAction::class), { project, cell, editor, jupyterFile ->
      if (cell.prevSibling is JupyterCell || cell.nextSibling is JupyterCell) {
        // Simply cut whole cell
        val range = cell.textRange
        // For the last cell, the deletion starts one character earlier unless the cell begins at
        // offset 0, so a last cell spanning 40..60 removes 39..60.
        val lastCellShift = if (cell.nextSibling == null) (if (range.startOffset > 0) -1 else 0) else 0
        editor.document.deleteString(range.startOffset + lastCellShift, range.endOffset)
      }
      else {
        // There is only one cell
        // Keep the structure and only clear source
        val source = PsiTreeUtil.getChildOfType(cell, JupyterSource::class.java)!!
        val range = source.textRange
        val document = editor.document
        document.replaceString(range.startOffset, range.endOffset, addExtraLines(""))
        JupyterCustomizer.getInstance().onOutputCleared(jupyterFile, project, 0)
      }
    })
  }
}
