package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction

import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.cellIndex

private const val INPUT_REQUEST_TITLE = "Jupyter Input Request"

/**
 * Safe to call from any thread. The write action runs later on the event dispatch thread.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater {
    WriteAction.run<RuntimeException>(runnable)
  }
}

/**
 * Returns null if the metadata, kernelspec or name entry is absent.
 */
private fun chooseKernelName(notebook: JupyterNotebook): String? =
  notebook.json["metadata"]?.asJsonObject?.get("kernelspec")?.asJsonObject?.get("name")?.asString

/**
 * Clears the previous count and outputs and marks the cell as running before new results arrive.
 */
internal fun JupyterCell.cleanOutput() {
  getNotebook().cells[cellIndex].apply {
    executionCount = null
    outputs = null
    isExecuting = true
  }
}

/**
 * Only valid for cells whose file is a JupyterVirtualFile; any other file fails the cast.
 */
private fun JupyterCell.getNotebook() = ((containingFile.virtualFile as JupyterVirtualFile)).notebook
