/*
 * Inserts a new cell above the cell found in the action's data context, at the position
 * getInsertPositionForCell computes for that cell and event.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterInsertCellAboveAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    val dataContext = event.dataContext
    val cell = dataContext.getJupyterCell()
    val insertPosition = getInsertPositionForCell(cell, event)

    insertCell(event, insertPosition, cell, InsertionDestination.ABOVE)
  }
}
