package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

private const val INPUT_REQUEST_TITLE = "Jupyter Input Request"

/**
 * Returns at once; the runnable later runs on the event thread inside a write action.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) =
  ApplicationManager.getApplication().invokeLater { WriteAction.run<RuntimeException>(runnable) }

internal fun JupyterCell.cleanOutput() {
  // Throws ClassCastException if the PSI file is not backed by a NotebookVirtualFile.
  val notebook = (containingFile.virtualFile as NotebookVirtualFile).notebook
  (notebook.cells[getCellIndex()] as org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell).apply {
    executionCount = null
    outputs = null
    executing = true
  }
}
