package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorCellEditActionsHandler
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.onOutputCleared
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

class JupyterEditorCellEditActionsHandler : NotebookEditorCellEditActionsHandler {
  override fun insertCodeCellAbove(event: AnActionEvent) {
    // With no cell in context the new cell goes to index 0, the top of the notebook.
    insertCell(event, event.dataContext.getJupyterCell()?.getCellIndex() ?: 0, NotebookCellLines.CellType.CODE)
  }

  override fun insertCodeCellBelow(event: AnActionEvent) {
    // Below means the next index; with no cell in context this also falls back to index 0.
    insertCell(event, event.dataContext.getJupyterCell()?.getCellIndex()?.plus(1) ?: 0, NotebookCellLines.CellType.CODE)
  }

  override fun insertMarkdownCellAbove(event: AnActionEvent) {
    insertCell(event, event.dataContext.getJupyterCell()?.getCellIndex() ?: 0, NotebookCellLines.CellType.MARKDOWN)
  }

  override fun insertMarkdownCellBelow(event: AnActionEvent) {
    insertCell(event, event.dataContext.getJupyterCell()?.getCellIndex()?.plus(1) ?: 0, NotebookCellLines.CellType.MARKDOWN)
  }

  override fun convertCellToCode(event: AnActionEvent) = convertCell(event, JupyterCellType.CODE)
  override fun convertCellToMarkdown(event: AnActionEvent) = convertCell(event, JupyterCellType.MARKDOWN)
  override fun moveCellUp(event: AnActionEvent, @NlsContexts.Command actionName: String?) = event.transformPsi(actionName, ::moveCellUp)
  override fun moveCellDown(event: AnActionEvent, @NlsContexts.Command actionName: String?) = event.transformPsi(actionName, ::moveCellDown)
  override fun deleteCell(event: AnActionEvent, @NlsContexts.Command actionName: String?) =
    event.transformPsi(actionName) { _, jupyterCell, editor, notebookVirtualFile -> deletePsiCell(jupyterCell, editor, notebookVirtualFile) }

  companion object {
    /**
     * Copies outputs and execution state from source Jupyter cell to destination Jupyter cell if the source cell is neither Markdown nor Raw
     */
    fun copyOutputs(source: JupyterCell, dest: JupyterCell) {
      // copy only outputs and execution status if the source cell is neither Markdown nor Raw
      if (source.cellType !in listOf(JupyterCellType.MARKDOWN, JupyterCellType.RAW)) {
        dest.outputs = source.outputs
        dest.executionCount = source.executionCount
        dest.isExecuting = source.isExecuting
      }
    }
  }
}

private fun moveCellUp(project: Project, cell: JupyterPsiCell, editor: Editor, jupyterFile: BackedNotebookVirtualFile) =
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.UP)

private fun moveCellDown(project: Project, cell: JupyterPsiCell, editor: Editor, jupyterFile: BackedNotebookVirtualFile) =
  moveCellWithOutputs(project, cell, editor, jupyterFile, ActionDestination.DOWN)

/**
 * [destination] decides whether [cell] is the bottom cell (moving up) or the top cell (moving down) of the swapped pair
 */
private fun moveCellWithOutputs(project: Project, cell: JupyterPsiCell, editor: Editor, jupyterFile: BackedNotebookVirtualFile, destination: ActionDestination) {
  // Either cell is null when moving the first cell up or the last cell down; the move then does
  // nothing.
  val (topCell, bottomCell) = getTopBottom(cell, destination)
  // Computed before any edit, while both cells still have their original ranges.
  val offset = getCaretMovingOffset(topCell, bottomCell, editor)
  val caretPosition = editor.caretModel.offset
  // A swap is done as copy then delete: the top cell is copied after the bottom one and the
  // original top is removed. The copy returns true only when both cells exist, so the non-null
  // assertion below holds.
  if (copyTopCellAfterBottom(topCell, bottomCell, project, editor, jupyterFile)) {
    deletePsiCell(topCell!!, editor, jupyterFile)
    // Zero means the caret was outside both cells and stays where it was.
    if (offset != 0) editor.caretModel.moveToOffset(caretPosition + offset)
  }
}

private fun getTopBottom(cell: JupyterPsiCell, destination: ActionDestination): Pair<JupyterPsiCell?, JupyterPsiCell?> = when (destination) {
  ActionDestination.UP -> PsiTreeUtil.getPrevSiblingOfType(cell, JupyterPsiCell::class.java) to cell
  ActionDestination.DOWN -> cell to PsiTreeUtil.getNextSiblingOfType(cell, JupyterPsiCell::class.java)
}

/**
 * @return `true` if the cell was successfully moved
 */
private fun copyTopCellAfterBottom(
  topCell: JupyterPsiCell?,
  bottomCell: JupyterPsiCell?,
  project: Project,
  editor: Editor,
  jupyterFile: BackedNotebookVirtualFile,
): Boolean {
  // A null top cell has no parent notebook, so this also returns false.
  val notebook = PsiTreeUtil.getParentOfType(topCell, JupyterNotebook::class.java) ?: return false
  if (topCell == null || bottomCell == null) return false

  // The last cell has no trailing separator, so a newline is appended to give the copy one; it is
  // removed again below.
  val bottomCellIsLast = if (bottomCell.nextSibling == null) {
    editor.document.insertString(bottomCell.endOffset, "\n")
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    true
  }
  else false
  val originalSize = jupyterFile.getNotebook().cells.size
  notebook.addAfter(topCell, bottomCell)
  // The PSI insertion leaves the document blocked; unblock it so the notebook model picks up the
  // new cell before the size check.
  PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
  assert(jupyterFile.getNotebook().cells.size == originalSize + 1) { "Jupyter Notebook hasn't updated model yet" }
  PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.document) {
    // Before the original is deleted, index i holds the top cell, i+1 the bottom cell and i+2 the
    // copy. For example, top at 3 gives the copy at 5, which takes the original's type and
    // outputs.
    val topIndex = topCell.getCellIndex()
    val originalCell = jupyterFile.getNotebook().cells[topIndex]
    val targetCell = jupyterFile.getNotebook().cells[topIndex + 2]
    targetCell.cellType = originalCell.cellType
    JupyterEditorCellEditActionsHandler.copyOutputs(originalCell, targetCell)
  }
  if (bottomCellIsLast) {
    // Drops the newline appended above, which is now the last character.
    editor.document.deleteString(editor.document.textLength - 1, editor.document.textLength)
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
  }
  return true
}

/**
 * @param [topCell] where cell can be moved up or down (or recently added)
 * @param [bottomCell] where cell can be moved up or down (or recently added)
 * @return position difference between original caret position and final one if it was inside one of the swapped cells, otherwise 0
 */
private fun getCaretMovingOffset(topCell: JupyterPsiCell?, bottomCell: JupyterPsiCell?, editor: Editor): Int {
  // Cells at either edge of the notebook return 0, matching the no-op move.
  if (topCell == null || bottomCell == null) return 0
  val caretPosition = editor.caretModel.offset
  // The top cell moves down by the bottom cell's length, plus 1 for the separator when the bottom
  // cell is last. The bottom cell moves up by the top cell's length.
  return if (isCaretInsideCell(caretPosition, topCell)) {
    // if this cell is moved with children and it is last cell + separator (added by intellij forcibly)
    if (bottomCell.nextSibling == null) bottomCell.textLength + 1
    else bottomCell.textLength
  } // I would be nice if we would handle case where old last cell was added as new one or exchanged
  else if (isCaretInsideCell(caretPosition, bottomCell)) -topCell.textLength
  else 0
}

private fun deletePsiCell(jupyterCell: JupyterPsiCell, editor: Editor, notebookVirtualFile: BackedNotebookVirtualFile) {
  // Deleting last cell handled here
  if (jupyterCell.prevSibling is JupyterPsiCell || jupyterCell.nextSibling is JupyterPsiCell) {
    val range = jupyterCell.textRange
    // Intellij will delete also extra separator if there is no another Jupyter cell after
    val lastCellShift = if ((jupyterCell.nextSibling == null) && range.startOffset > 0) -1 else 0
    editor.document.deleteString(range.startOffset + lastCellShift, range.endOffset)
  }
  else {
    val range = PsiTreeUtil.getChildOfType(jupyterCell, JupyterSource::class.java)!!.textRange
    editor.document.replaceString(range.startOffset, range.endOffset, "")
    // deleting text in Jupyter source will always leave last Jupyter cell with null execution counter
    notebookVirtualFile.getNotebook().cells[0].apply {
      executionCount = null
      outputs = null
    }
    // Commit before signalling the cleared output, so listeners see the emptied source.
    editor.project?.let { PsiDocumentManager.getInstance(it).commitDocument(editor.document) }
    onOutputCleared(notebookVirtualFile, jupyterCell.project, 0)
  }
}

/**
 * Both ends are inclusive, so a caret on the boundary between two cells counts as inside the top
 * one, which is checked first.
 */
fun isCaretInsideCell(caretPosition: Int, cell: JupyterPsiCell) = cell.startOffset <= caretPosition && caretPosition <= cell.endOffset
