/*
 * Sets up notebook output inlays for an editor and sends output-change events on the project's
 * message bus. initializeInlays first checks the editor's state, then announces that all outputs
 * were updated. notifyOutputChange reports a change to a single cell.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.concurrency.runAsync
import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

fun initializeInlays(editor: Editor, notebook: JupyterNotebook) {
  // Throws IllegalStateException if the editor has no project or if its PSI file is not a
  // JupyterFile.
  val jupyterFile = PsiDocumentManager.getInstance(editor.project ?: error("project mush be not null")).getPsiFile(editor.document).let {
    it as? JupyterFile ?: error("psi file must be Jupyter File, but it isn't. The actual value is: $it")
  }

  // The cell intervals are read inside a read action, as the PSI and document model require.
  val intervals = runReadAction { NotebookCellLines.get(editor).intervals }

  // Each notebook cell must match one interval. For example, 3 cells against 4 intervals throws
  // IllegalStateException before anything is published.
  check(notebook.cells.size == intervals.size) { "size of intervals should be equal to the size of nb cells" }

  // outputs are published off the calling thread
  runAsync {
    // A null project or message bus silently skips the notification.
    editor.project?.messageBus?.syncPublisher(NotebookOutputListener.TOPIC)?.allOutputsUpdated(editor)
  }
}

fun notifyOutputChange(editor: Editor, cellPointer: NotebookIntervalPointer) {
  // Unlike initializeInlays, this publishes synchronously on the caller's thread.
  editor.project?.messageBus?.syncPublisher(NotebookOutputListener.TOPIC)?.outputUpdated(editor, cellPointer)
}
