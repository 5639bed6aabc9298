/*
 * Keeps a notebook cell inlay manager in step with its notebook. Cell additions and removals in
 * the notebook model, and output updates sent over the project message bus, both become update
 * calls on the manager. addJupyterListeners installs both routes, and each registration ends when
 * the editor's disposable is disposed. The change listener is attached only when the editor's PSI
 * file is backed by a notebook virtual file.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.CellAdded
import org.jetbrains.plugins.notebooks.jupyter.nbformat.CellRemoved
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory

fun addJupyterListeners(manager: NotebookCellInlayManager) {
  manager.addJupyterChangeListener()
  addNotebookOutputListener(manager)
}

private fun NotebookCellInlayManager.addJupyterChangeListener() {
  val project = editor.project!!
  // Editors whose file is not a backed notebook file get no change listener, but the output
  // listener is still installed for them.
  val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.virtualFile
               ?.let(BackedNotebookVirtualFile::takeIfBacked) ?: return

  val notebookChangeListener = makeCellLinesJupyterChangeListener(NotebookCellLines.get(editor))
  file.notebook.addJupyterChangeListener(notebookChangeListener)
  Disposer.register(editor.disposable) {
    file.notebook.removeJupyterChangeListener(notebookChangeListener)
  }
}

private fun NotebookCellInlayManager.makeCellLinesJupyterChangeListener(cellLines: NotebookCellLines) = object : JupyterChangeListener {
  override fun onEvent(event: JupyterEvent) {
    // NotebookChanged is ignored, so only cell-level events lead to updates.
    when (event) {
      is NotebookChanged -> Unit
      is CellRemoved -> {
        // Builds pointers from the cell before the removed one through the last cell, since the
        // later cells shift index. For example, a removal at index 3 with intervals 0..5 updates
        // 2..5 in one batch, and for a removal at index 0 the start -1 is dropped by getOrNull.
        val pointerFactory = NotebookIntervalPointerFactory.get(editor)
        ((event.index - 1)..cellLines.intervals.lastIndex).mapNotNull { idx ->
          cellLines.intervals.getOrNull(idx)?.let(pointerFactory::create)
        }.let(::update)
      }
      is CellAdded -> {
        val pointerFactory = NotebookIntervalPointerFactory.get(editor)
        // Refreshes the added cell and its two neighbours one pointer at a time. Indices outside
        // the interval list, such as -1 for an addition at 0, are skipped.
        for (idx in (event.index - 1)..(event.index + 1)) {
          cellLines.intervals.getOrNull(idx)?.let(pointerFactory::create)?.also(::update)
        }
      }
    }
  }
}

private fun addNotebookOutputListener(cellInlayManager: NotebookCellInlayManager) {
  cellInlayManager.editor.project?.messageBus?.connect(cellInlayManager.editor.disposable)?.subscribe(NotebookOutputListener.TOPIC, object : NotebookOutputListener {
    override fun outputUpdated(notebookEditor: Editor, pointer: NotebookIntervalPointer) {
      // The topic serves every notebook editor of the project, so events for other editors are
      // ignored.
      if (cellInlayManager.editor != notebookEditor) return
      cellInlayManager.update(pointer)
    }

    override fun allOutputsUpdated(notebookEditor: Editor) {
      if (cellInlayManager.editor != notebookEditor) return
      cellInlayManager.updateAll()
    }
  })
}
