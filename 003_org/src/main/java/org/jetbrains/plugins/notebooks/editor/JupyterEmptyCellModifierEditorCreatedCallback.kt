/*
 * When a Jupyter editor is created, attaches a JupyterEmptyCellModifier as an interval listener on
 * the editor's NotebookCellLines. No second one is added if a listener of that class is already
 * registered.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

internal class JupyterEmptyCellModifierEditorCreatedCallback : NotebookEditorCreatedCallback {
  override fun editorCreated(editor: Editor) {
    if (!editor.isJupyter) return

    val cellLines = NotebookCellLines.get(editor)
    // JupyterEmptyCellModifier already added
    if (cellLines.intervalListeners.listeners.any { it is JupyterEmptyCellModifier }) return

    cellLines.intervalListeners.addListener(
      JupyterEmptyCellModifier(editor.document, cellLines)
    )
  }
}
