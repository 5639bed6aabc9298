/*
 * Action that turns the current cell into a markdown cell through the shared convertCell helper,
 * and is hidden when the cell is already markdown.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterConvertToMarkdownCellAction private constructor() : JupyterEditorActionBase() {
  override fun update(event: AnActionEvent) {
    super.update(event)
    // A null answer counts as "not markdown", so the action stays enabled and visible.
    event.presentation.isEnabledAndVisible = isMarkdownCell(event) != true
    // Only in popup menus does the label become the plain type name.
    if (event.place == ActionPlaces.POPUP) {
      event.presentation.text = "Markdown"
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    convertCell(event, JupyterCellType.MARKDOWN)
  }
}
