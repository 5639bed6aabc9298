/*
 * Moves a notebook cell one place up or down past its neighbouring cell. A copy of the cell is
 * added on the far side of the neighbour through the PSI tree. The original's text is then deleted
 * from the document and the caret is shifted by the neighbour's length. Outputs and execution
 * count live in the notebook model rather than the PSI, so they are read first and written onto
 * the model cell at the copy's index once the document is committed.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.nbformat.outputs
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

fun moveCellUp(project: Project, cell: JupyterPsiCell, editor: Editor, jupyterFile: NotebookVirtualFile) {
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.UP)
}

fun moveCellDown(project: Project, cell: JupyterPsiCell, editor: Editor, jupyterFile: NotebookVirtualFile) {
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.DOWN)
}

private fun moveCellWithOutputs(
  project: Project,
  cell: JupyterPsiCell,
  editor: Editor,
  jupyterFile: NotebookVirtualFile,
  destination: ActionDestination
) {
  // Returns without change when there is no neighbouring cell in the chosen direction.
  val psiTree = PsiTreeUtil.getParentOfType(cell, JupyterNotebook::class.java) ?: return
  val sibling = when (destination) {
                  ActionDestination.UP -> PsiTreeUtil.getPrevSiblingOfType(cell, JupyterPsiCell::class.java)
                  ActionDestination.DOWN -> PsiTreeUtil.getNextSiblingOfType(cell, JupyterPsiCell::class.java)
                } ?: return
  // Read before any edit, because the model entry for the moved cell is looked up again afterwards
  // by the copy's index.
  val outputs = jupyterFile.notebook.cells[cell.getCellIndex()].outputs
  val executionCount = jupyterFile.notebook.cells[cell.getCellIndex()].executionCount

  val caretModel = editor.caretModel
  val caretPosition = caretModel.offset

  // A trailing newline is added temporarily when the last cell takes part in the move
  var movedToLast = false
  if (cell.nextSibling == null && destination == ActionDestination.UP) {
    editor.document.insertString(cell.endOffset, "\n")
    movedToLast = true
  }
  if (sibling.nextSibling == null && destination == ActionDestination.DOWN) {
    editor.document.insertString(sibling.endOffset, "\n")
    movedToLast = true
  }
  // Committing makes the PSI match the text, including any inserted newline, before the tree is
  // changed.
  PsiDocumentManager.getInstance(project).commitDocument(editor.document)

  val newCell = when (destination) {
    // The original cell stays in place until its text is deleted below.
    ActionDestination.UP -> psiTree.addBefore(cell, sibling) as JupyterPsiCell
    ActionDestination.DOWN -> psiTree.addAfter(cell, sibling) as JupyterPsiCell
  }

  PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
  val cellRange = cell.textRange
  val caretOffsetDelta = when (destination) {
    // Example: a caret at 50 with a 20-character neighbour ends at 30 when moving up, or at 70
    // when moving down.
    ActionDestination.UP -> -1 * sibling.textLength
    ActionDestination.DOWN -> sibling.textLength
  }
  editor.document.deleteString(cellRange.startOffset, cellRange.endOffset)
  if (movedToLast) {
    // Drops the document's last character to undo the temporary newline.
    editor.document.deleteString(editor.document.textLength - 1, editor.document.textLength)
  }
  editor.caretModel.moveToOffset(caretPosition + caretOffsetDelta)
  PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.document) {
    jupyterFile.notebook.cells[newCell.getCellIndex()].also {
      // a markdown or raw cell has no outputs and no execution count to carry (nor fields to take them)
      if (outputs != null) {
        it.outputs = outputs
        it.executionCount = executionCount
      }
    }

    JupyterCustomizer.getInstance().onOutputUpdate(jupyterFile, project, newCell)
  }
}
