/*
 * Action that turns the current cell into a raw cell through the shared convertCell helper, and is
 * hidden when the cell is already raw.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterConvertToRawCellAction private constructor() : JupyterEditorActionBase() {
  override fun update(event: AnActionEvent) {
    super.update(event)
    // A null answer counts as "not raw", so the action stays shown.
    event.presentation.isEnabledAndVisible = isRawCell(event) != true
    // Only in popup menus is the short type name used as the label.
    if (event.place == ActionPlaces.POPUP) {
      event.presentation.text = "Raw NBConvert"
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    convertCell(event, JupyterCellType.RAW)
  }
}
