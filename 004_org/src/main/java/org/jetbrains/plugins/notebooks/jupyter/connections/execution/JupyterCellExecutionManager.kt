package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/**
 * Queued on the UI thread and run there under the write lock; a throw from the runnable leaves the
 * write action.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) {
  with(ApplicationManager.getApplication()) {
    invokeLater {
      WriteAction.run<Throwable>(runnable)
    }
  }
}

/**
 * The cell is reset and marked executing before listeners are told, so they see the cleared state.
 * Throws if the file is not a notebook file.
 */
internal fun JupyterPsiCell.cleanOutput() {
  val file = containingFile.virtualFile as NotebookVirtualFile
  val notebook = file.notebook
  notebook.cells[getCellIndex()].apply {
    executionCount = null
    outputs = null
    isExecuting = true
  }

  JupyterCustomizer.getInstance().onOutputCleared(file, project, getCellIndex())
}
