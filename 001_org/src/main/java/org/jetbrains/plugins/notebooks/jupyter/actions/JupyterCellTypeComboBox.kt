package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import javax.swing.JComponent

/**
 * A combo box that shows the type of the current cell
 * and offers the cell conversion actions
 */
class JupyterCellTypeComboBox : ComboBoxAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.text = when {
      // The cell checks can return null, so comparing with true treats an unknown cell as no match
      // and keeps the previous text.
      isCodeCell(e) == true -> "Code"
      isMarkdownCell(e) == true -> "Markdown"
      isRawCell(e) == true -> "Raw NBConvert"
      else -> e.presentation.text
    }
  }

  /**
   * This cast throws if the action registered as JupyterConvertCellActions is not a
   * DefaultActionGroup.
   */
  override fun createPopupActionGroup(button: JComponent?): DefaultActionGroup =
    ActionManager.getInstance().getAction("JupyterConvertCellActions") as DefaultActionGroup
}
