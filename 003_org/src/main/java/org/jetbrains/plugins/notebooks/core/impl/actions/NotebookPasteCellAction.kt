/*
 * Pastes clipboard cells after the selection: clipboardCells reads the NotebookCellsContents
 * flavor, the edit helper may reshape the text for the target position, and insertCells adds it in
 * one write command. The first inserted cell is then the only selected cell and is scrolled into
 * view.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ide.CopyPasteManager
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

/** Inserts the cells on the clipboard (copied or cut from a notebook) below the selected cells and selects the first of them. */
class NotebookPasteCellAction : NotebookCellLinesActionBase() {
  override fun update(event: AnActionEvent) {
    super.update(event)
    // offered only while the clipboard holds cells
    if (event.presentation.isEnabled) event.presentation.isEnabled = clipboardCells() != null
  }

  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines) {
    val contents = clipboardCells() ?: return
    val cellSelection = editor.getCellSelectionModel() ?: return
    val project = event.project ?: return
    // The target is just after the last selected cell, or after the primary cell when none is
    // selected. For example, a selection ending at cell 2 gives ordinal 3, which insertCells
    // places before cell 3 or, when there is no cell 3, at the document's end.
    val targetOrdinal = (cellSelection.selectedCells.lastOrNull() ?: cellSelection.primarySelectedCell).ordinal + 1
    val text = NotebookCellLinesEditHelper.get(editor)?.makeInsertedCells(contents, targetOrdinal) ?: contents.rawText
    WriteCommandAction.writeCommandAction(project).withName(templateText).run<RuntimeException> {
      // An empty result means nothing was inserted, so the selection and scrolling steps are
      // skipped.
      val first = insertCells(editor.document, cellLines, text, targetOrdinal, isNewCell = false).firstOrNull() ?: return@run
      cellSelection.selectSingleCell(first)
      editor.scrollTo(first.lines.first, ScrollType.MAKE_VISIBLE)
    }
  }

  private fun clipboardCells(): NotebookCellsContents? {
    val contents = CopyPasteManager.getInstance().contents ?: return null
    return if (contents.isDataFlavorSupported(NotebookCellsContents.FLAVOR)) contents.getTransferData(NotebookCellsContents.FLAVOR) as? NotebookCellsContents
    else null
  }
}
