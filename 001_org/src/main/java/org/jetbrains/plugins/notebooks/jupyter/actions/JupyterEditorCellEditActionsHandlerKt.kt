/*
 * Moves a Jupyter cell one place up or down while keeping its outputs and execution count.
 * moveCellWithOutputs reads both from the notebook model by cell index, copies the cell's PSI
 * before or after its neighbour, deletes the original text and shifts the caret. Once the document
 * is committed, it writes the saved values onto the model cell at the new index and notifies
 * JupyterCustomizer.
 */
@file:JvmName("JupyterEditorCellEditActionsHandlerKt")

package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook

internal fun moveCellUp(project: Project, cell: JupyterCell, editor: Editor, jupyterFile: NotebookVirtualFile) {
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.UP)
}

internal fun moveCellDown(project: Project, cell: JupyterCell, editor: Editor, jupyterFile: NotebookVirtualFile) {
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.DOWN)
}

private fun moveCellWithOutputs(
  project: Project,
  cell: JupyterCell,
  editor: Editor,
  jupyterFile: NotebookVirtualFile,
  destination: ActionDestination
) {
  val notebook = PsiTreeUtil.getParentOfType(cell, JupyterNotebook::class.java) ?: return
  // Nothing happens when there is no neighbouring cell in the chosen direction, for example when
  // moving the first cell up.
  val siblingCell = (when (destination) {
    ActionDestination.UP -> PsiTreeUtil.getPrevSiblingOfType(cell, JupyterCell::class.java)
    ActionDestination.DOWN -> PsiTreeUtil.getNextSiblingOfType(cell, JupyterCell::class.java)
  }) ?: return

  val outputs = (jupyterFile.notebook.cells[cell.cellIndex] as org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell).outputs
  val executionCount = (jupyterFile.notebook.cells[cell.cellIndex] as org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell).executionCount

  val caretPosition = editor.caretModel.offset
  var movedToLast = false
  // When the last cell moves up, or a cell moves below the last one, a newline is appended after
  // that last cell before copying, and movedToLast makes the code delete the document's final
  // character afterwards.
  if (cell.nextSibling == null && destination == ActionDestination.UP) {
    editor.document.insertString(cell.endOffset, "\n")
    movedToLast = true
  }
  if (siblingCell.nextSibling == null && destination == ActionDestination.DOWN) {
    editor.document.insertString(siblingCell.endOffset, "\n")
    movedToLast = true
  }


  // The document is committed before the PSI copy and unblocked after it, so the plain document
  // edits that follow apply to the updated text.
  PsiDocumentManager.getInstance(project).commitDocument(editor.document)
  val newCell: JupyterCell = when (destination) {
    ActionDestination.UP -> notebook.addBefore(cell, siblingCell) as JupyterCell
    ActionDestination.DOWN -> notebook.addAfter(cell, siblingCell) as JupyterCell
  }

  PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
  val range = cell.textRange
  // The caret moves by the neighbour's length, so with a 25-character neighbour, moving up takes
  // the caret from 120 to 95.
  val offset: Int = when (destination) {
    ActionDestination.UP -> (-1) * siblingCell.textLength
    ActionDestination.DOWN -> siblingCell.textLength
  }
  editor.document.deleteString(range.startOffset, range.endOffset)
  if (movedToLast) {
    editor.document.deleteString(editor.document.textLength - 1, editor.document.textLength)
  }
  editor.caretModel.moveToOffset(caretPosition + offset)

  PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.document) {
    (jupyterFile.notebook.cells[newCell.cellIndex] as org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell).also {
      it.outputs = outputs
      it.executionCount = executionCount
    }
    JupyterCustomizer.getInstance().onOutputUpdate(jupyterFile.notebook, newCell)
  }
}
