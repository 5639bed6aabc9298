/*
 * Appends a raw cell at the end of the notebook by passing the RAW cell type to
 * insertCellToTheEnd.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

class JupyterInsertRawCellToTheEndAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    insertCellToTheEnd(event, JupyterCellType.RAW)
  }
}
