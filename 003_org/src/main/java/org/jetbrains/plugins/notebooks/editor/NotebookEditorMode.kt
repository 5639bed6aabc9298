/*
 * Switches to command mode after a markdown cell is run. The subscription is on the application
 * message bus, so it hears cell executions from all editors, and the connection ends when the
 * given editor is disposed.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.jupyter.actions.CELL_EXECUTED
import org.jetbrains.plugins.notebooks.jupyter.actions.CellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.actions.CellRunMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.setMode
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

fun installNotebookModeManagement(editor: EditorImpl) {
  ApplicationManager.getApplication().messageBus.connect(editor.disposable).subscribe(CELL_EXECUTED, object : CellExecutionListener {
    override fun cellExecuted(editor: Editor, cell: NotebookIntervalPointer, cellRunMode: CellRunMode) {
      // Only RUN mode with a pointer that still resolves to a markdown cell qualifies, and a null
      // from get() leaves the mode unchanged.
      if (cellRunMode == CellRunMode.RUN && cell.get()?.type == NotebookCellLines.CellType.MARKDOWN) {
        setMode(NotebookEditorMode.COMMAND)
      }
    }
  })
}
