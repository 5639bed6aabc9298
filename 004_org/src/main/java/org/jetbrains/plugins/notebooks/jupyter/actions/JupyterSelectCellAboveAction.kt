/*
 * Moves the caret to the cell above the current one and scrolls there, doing nothing when the
 * event has no cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

internal class JupyterSelectCellAboveAction : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    val jupyterCell: JupyterPsiCell = event.getJupyterCell() ?: return
    setCaretAndScrollPosition(jupyterCell, event, ::getPreviousOffset)
  }
}
