/*
 * Inserts a Markdown cell below the cell taken from the action's data context. The position comes
 * from getInsertPositionForCell, and the cell type is passed by name as MARKDOWN.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterInsertMarkdownCellBelowAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    val dataContext = event.dataContext
    val cell = dataContext.getJupyterCell()
    val insertPosition = getInsertPositionForCell(cell, event)

    insertCell(event, insertPosition, cell, InsertionDestination.BELOW, jupyterCellType = JupyterCellType.MARKDOWN)
  }

}
