/*
 * Cuts the selected cells: their text goes to the clipboard as NotebookCellsContents, then
 * deleteCells removes them together with one separating line break, inside a single write command
 * named after the action.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ide.CopyPasteManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

/** Puts the selected cells, their markers included, on the clipboard and removes them from the notebook. */
class NotebookCutCellAction : NotebookCellLinesActionBase() {
  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines) {
    val cells = editor.getCellSelectionModel()?.selectedCells?.takeIf { it.isNotEmpty() } ?: return
    // Without a project no write command can run, so the action stops before the clipboard is
    // touched.
    val project = event.project ?: return
    // The text is read before the deletion, while the cells still cover their lines.
    CopyPasteManager.getInstance().setContents(NotebookCellsContents(cellsText(editor.document, cells)))
    WriteCommandAction.writeCommandAction(project).withName(templateText).run<RuntimeException> {
      deleteCells(editor.document, cellLines, cells)
    }
  }
}
