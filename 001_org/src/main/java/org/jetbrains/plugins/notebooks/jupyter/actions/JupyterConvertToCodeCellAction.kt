/*
 * Action that turns the current cell into a code cell through the shared convertCell helper, and
 * is hidden when the cell is already code.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterConvertToCodeCellAction private constructor() : JupyterEditorActionBase() {
  override fun update(event: AnActionEvent) {
    super.update(event)
    // A null answer, where no cell type is known, counts as "not code", so the action stays shown.
    event.presentation.isEnabledAndVisible = isCodeCell(event) != true
    // Only in popup menus is the label shortened to the bare cell type name.
    if (event.place == ActionPlaces.POPUP) {
      event.presentation.text = "Code"
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    convertCell(event, JupyterCellType.CODE)
  }
}
