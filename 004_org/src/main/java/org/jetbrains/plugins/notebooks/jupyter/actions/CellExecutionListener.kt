package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

/**
 * Hears, on the CELL_EXECUTED topic, that the run actions ran the cell starting at that offset of the editor.
 */
interface CellExecutionListener {
  fun cellExecuted(editor: Editor, cellStartOffset: Int, cellType: JupyterCellType)
}
