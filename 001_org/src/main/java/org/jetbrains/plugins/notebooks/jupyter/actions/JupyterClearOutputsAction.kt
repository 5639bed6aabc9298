/*
 * Clears the results of every code cell in the current notebook, leaving markdown and raw cells as
 * they are, and tells the customizer which position each cleared cell has.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.WriteAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.outputs

/**
 * Clears the outputs and execution counts of all code cells
 * and notifies [JupyterCustomizer.onOutputCleared] for each of them
 */
class JupyterClearOutputsAction private constructor() : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Without execution data for the event, the action does nothing.
    val executionData = getJupyterExecutionData(event) ?: return
    val jupyterFile = executionData.notebookVirtualFile
    // All cell edits run inside one write action, because changing the notebook model needs write
    // access.
    WriteAction.run<RuntimeException> {
      jupyterFile.notebook.cells.forEachIndexed { index, cell ->
        if (cell.cellType == JupyterCellType.CODE) {
          cell.outputs = null
          cell.executionCount = null
          // The index counts every cell, not only code cells, so a notebook of markdown, code,
          // code reports 1 and 2.
          JupyterCustomizer.getInstance().onOutputCleared(jupyterFile, executionData.project, index)
        }
      }
    }
  }
}
