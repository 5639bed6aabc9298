/*
 * Finds a notebook cell by index for the editor and reports two execution counts: the cell's own
 * count, and the count on its first execute-result output. A missing notebook, an out-of-range
 * index or missing outputs all give null.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.editor.NotebookCellExecutionCountProvider
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebookOrNull
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterExecuteResultOutput

class JupyterCellExecutionCountProvider : NotebookCellExecutionCountProvider {
  /**
   * A count of 0 or less is reported as null; for example, 0 gives null and 3 gives 3.
   */
  override fun getCellExecutionCount(editor: Editor, cellNumber: Int): Int? =
    getCell(editor, cellNumber)?.executionCount?.takeIf { it > 0 }

  override fun getOutputExecutionCount(editor: Editor, cellNumber: Int): Int? =
    getCell(editor, cellNumber)?.outputs?.outputs?.asSequence()?.filterIsInstance<JupyterExecuteResultOutput>()?.firstOrNull()?.executionCount

  private fun getCell(editor: Editor, cellNumber: Int) =
    editor.getNotebookOrNull()?.getNotebook()?.cells?.getOrNull(cellNumber)
}
