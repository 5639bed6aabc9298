/*
 * Serves notebook editor actions: it finds the Jupyter cell an action targets, looks up that
 * cell's type in the notebook model, runs it, moves the caret between cells and inserts new empty
 * cells. Cell lookup through DataContext.getJupyterCell feeds runCell, the offset finders and the
 * insertion path. Running stops for non-Python notebooks, for a notebook whose session is under
 * debug, and for non-code cells; only the first two tell the user. Insertion edits the document,
 * commits it, changes the PSI tree and then moves the caret, all inside one write command.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.lang.ASTNode
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.extensions.python.toPsi
import com.jetbrains.python.debugger.PyDebugProcess
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWrongNotebookLanguageException
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemCell
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellImpl
import org.jetbrains.plugins.notebooks.jupyter.server.ui.JUPYTER_NOTIFICATION_GROUP

internal const val PSI_ELEMENT_DATA_ID = "PsiElementDataId"

/**
 * Resolves the event's cell and maps it to its notebook type; gives UNDEFINED when no cell is
 * found or its file is not a JupyterVirtualFile.
 */
internal fun AnActionEvent.getCellType(): JupyterCellType =
  getJupyterCell()?.let { psiCell ->
    psiCell.getVirtualFile()?.let { virtualFile -> getCellType(psiCell, virtualFile) }
  } ?: JupyterCellType.UNDEFINED

/**
 * The PSI cell's index is looked up in notebook.cells, and getOrNull makes an index past the end
 * give UNDEFINED instead of throwing.
 */
private fun getCellType(psiCell: JupyterCell, virtualFile: JupyterVirtualFile) =
  virtualFile.notebook.cells.getOrNull(getCellIndex(psiCell))?.cellType ?: JupyterCellType.UNDEFINED

/**
 * Null when the containing file is not backed by a JupyterVirtualFile.
 */
internal fun JupyterCell.getVirtualFile() =
  containingFile.virtualFile as? JupyterVirtualFile

/**
 * Returns the cell that was handed to the execution manager, or null when any check fails or
 * execute throws.
 */
fun runCell(event: AnActionEvent): JupyterCell? {
  val psiCell = event.getJupyterCell() ?: return null

  val jupyterVirtualFile = psiCell.getVirtualFile()
  if (!isPythonNotebook(jupyterVirtualFile)) {
    JupyterErrorReporter.displayAndLogError(JupyterWrongNotebookLanguageException(jupyterVirtualFile))
    return null
  }
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  // Returns early when the notebook's session is being debugged; the user has already been
  // notified at that point.
  if (showWarningIfUnderDebugger(project, psiCell)) return null

  // Markdown, raw and UNDEFINED cells are skipped without any message.
  if (event.getCellType() != JupyterCellType.CODE) return null

  try {
    // Errors reported later go through the callback, while the catch below handles anything
    // execute throws directly.
    JupyterCellExecutionManager.getInstance(psiCell.project).execute(psiCell, JupyterErrorReporter::displayAndLogError)
    return psiCell
  }
  catch (e: Exception) {
    JupyterErrorReporter.displayAndLogError(e)
    return null
  }
}

/**
 * Shared by getPreviousOffset and getNextOffset, so setCaretAndScrollPosition can move in either
 * direction.
 */
typealias GetOffset = (cell: JupyterCell, event: AnActionEvent, skipNonCodeCells: Boolean) -> Int?

fun setCaretAndScrollPosition(psiCell: JupyterCell, event: AnActionEvent, skipNonCodeCells: Boolean, getOffset: GetOffset) {
  // When there is no target cell, the caret stays where it is.
  val nextCellOffset = getOffset(psiCell, event, skipNonCodeCells) ?: return

  val editor = event.getEditor() ?: return
  moveToOffset(editor, nextCellOffset)
}

/**
 * Steps to the previous sibling, which must itself be a JupyterCell or the result is null. With
 * skipNonCodeCells it recurses past non-code cells. Example: with code A, markdown B and current
 * C, skipping gives A's source offset, otherwise B's. The result is the text offset of the cell's
 * JupyterSource child.
 */
internal fun getPreviousOffset(psiCell: JupyterCell, event: AnActionEvent, skipNonCodeCells: Boolean): Int? {
  val prevCell = psiCell.prevSibling as? JupyterCell ?: return null

  val virtualFile = psiCell.getVirtualFile() ?: return null
  // The type of prevCell is read through psiCell's file, which is the same notebook.
  if (skipNonCodeCells && getCellType(prevCell, virtualFile) != JupyterCellType.CODE) return getPreviousOffset(prevCell, event, skipNonCodeCells)

  return PsiTreeUtil.getChildOfType(prevCell, JupyterSource::class.java)?.textOffset
}

/**
 * Mirror of getPreviousOffset that walks forward through nextSibling.
 */
internal fun getNextOffset(psiCell: JupyterCell, event: AnActionEvent, skipNonCodeCells: Boolean): Int? {
  val nextCell = psiCell.nextSibling as? JupyterCell ?: return null

  val virtualFile = psiCell.getVirtualFile() ?: return null
  if (skipNonCodeCells && getCellType(nextCell, virtualFile) != JupyterCellType.CODE) return getNextOffset(nextCell, event, skipNonCodeCells)

  return PsiTreeUtil.getChildOfType(nextCell, JupyterSource::class.java)?.textOffset
}

/**
 * Uses the last child of the current cell's parent as the anchor. If no cell resolves, the
 * position falls back to the caret and insertCell places the cell after the stem cell.
 */
internal fun insertCellToTheEnd(event: AnActionEvent, cellType: JupyterCellType) {
  val cell = event.dataContext.getLastJupyterCell()
  val insertPosition = getInsertPositionForCell(cell, event)
  insertCell(event, insertPosition, cell, InsertionDestination.BELOW, cellType)
}

private fun insertCell(event: AnActionEvent,
                       insertPosition: Int,
                       cell: JupyterCell?,
                       destination: InsertionDestination,
                       jupyterCellType: JupyterCellType = JupyterCellType.CODE) {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
  val editor = event.getEditor() as? EditorEx ?: return
  val jupyterFile = editor.virtualFile as? JupyterVirtualFile ?: return
  val providerPsi = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return

  // The separator insert, the commit, the PSI addition and the caret move all run in one write
  // command on the notebook's Jupyter PSI file.
  WriteCommandAction.writeCommandAction(project, providerPsi.getPsi(JupyterLanguage)).run<RuntimeException> {
    // A newline is inserted only when the position is mid-line (column > 0), so the new cell
    // starts on its own line.
    val lineSeparator = if (editor.offsetToLogicalPosition(insertPosition).column > 0) "\n" else ""
    editor.document.insertString(insertPosition, lineSeparator)
    // Commits the separator so the PSI matches the document before addBefore/addAfter change the
    // tree.
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    val newCell = JupyterCellImpl(createEmptyCell(project, jupyterCellType))
    // For a new cell whose text is 5 characters long, inserting at 100 puts the caret at 104.
    val offset = insertPosition + newCell.text.length - 1
    if (cell != null) {
      when (destination) {
        InsertionDestination.ABOVE -> cell.parent.addBefore(newCell, cell)
        InsertionDestination.BELOW -> cell.parent.addAfter(newCell, cell)
        else -> {
        }
      }
      editor.caretModel.moveToOffset(offset)

      return@run
    }
    // Without a current cell the new one goes right after the notebook's stem cell
    val stemCell = searchStemCell(project, jupyterFile)
    // Without a stem cell, no PSI is added; only the separator and the caret move take effect.
    if (stemCell != null) {
      stemCell.parent.addAfter(newCell, stemCell)
    }
    editor.caretModel.moveToOffset(offset)
  }
}

private fun searchStemCell(project: Project, jupyterFile: JupyterVirtualFile) =
  PsiTreeUtil.findChildOfType(jupyterFile.toPsi(project), JupyterStemCell::class.java)

/**
 * Builds a cell by parsing a throwaway Jupyter file. Markdown and raw get their marker after
 * "#%%"; every other type, including UNDEFINED, becomes a code cell.
 */
private fun createEmptyCell(project: Project, jupyterCellType: JupyterCellType): ASTNode {
  val text = when (jupyterCellType) {
    JupyterCellType.MARKDOWN -> "#%% md\n\n"
    JupyterCellType.RAW -> "#%% raw\n\n"
    else -> "#%%\n\n"
  }
  val dummy = PsiFileFactory.getInstance(project).createFileFromText(JupyterLanguage, text)
  val psi = dummy.viewProvider.getPsi(JupyterLanguage)
  // Expects the parsed cell to be the second child of the file's first child.
  val jCell = psi.children[0].children[1] as JupyterCell
  // Copies the node so it is detached from the dummy file and can be added to the notebook.
  return jCell.node.copyElement()
}

/**
 * Uses the caret offset, or 0 when the event carries no editor.
 */
private fun getInsertPositionInNoCellNotebook(event: AnActionEvent): Int {
  val editor = event.getEditor()
  return editor?.caretModel?.offset ?: 0
}

internal fun getInsertPositionForCell(cell: JupyterCell?, event: AnActionEvent): Int {
  return if (cell != null) {
        // The cell's end offset, just past its last character.
        cell.textOffset + cell.textLength
      }
      else {
        getInsertPositionInNoCellNotebook(event)
      }
}

private fun DataContext.getLastJupyterCell(): JupyterCell? {
  val cell = getJupyterCell() ?: return null
  // The cast is unchecked, so a last child that is not a JupyterCell throws ClassCastException.
  return cell.parent.lastChild as JupyterCell
}

fun AnActionEvent.getJupyterCell() =
  dataContext.getJupyterCell()

/**
 * Prefers a PSI element given under PSI_ELEMENT_DATA_ID and climbs to its enclosing cell.
 * Otherwise it uses the cell at the primary caret of the focused text editor, if that editor shows
 * a JupyterVirtualFile.
 */
internal fun DataContext.getJupyterCell(): JupyterCell? {
  PsiTreeUtil.getParentOfType(getData(PSI_ELEMENT_DATA_ID) as? PsiElement, JupyterCell::class.java)?.let { return it }

  val project = getData(PlatformDataKeys.PROJECT) ?: return null
  val editor = getData(PlatformDataKeys.FILE_EDITOR) as? TextEditor ?: return null
  val file = editor.file as? JupyterVirtualFile ?: return null

  return editor.editor.caretModel.primaryCaret.offset.let {
    getJupyterCellByOffset(project, file, it)
  }
}

private fun AnActionEvent.getEditor() =
  dataContext.getData(PlatformDataKeys.EDITOR)

private fun moveToOffset(editor: Editor, offset: Int) {
  with(editor) {
    // MAKE_VISIBLE scrolls only as far as needed to bring the caret into view.
    caretModel.primaryCaret.moveToOffset(offset)
    scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}

/**
 * Returns true, after an error notification in the Python debugger group, when the run must be
 * blocked.
 */
internal fun showWarningIfUnderDebugger(project: Project, psiCell: JupyterCell): Boolean {
  if (isUnderDebugger(project, psiCell)) {
    PyDebugProcess.NOTIFICATION_GROUP.createNotification(JupyterBundle.message("Jupyter.debugger.other.cell.under.debugger.warning"),
                                                         NotificationType.ERROR).notify(project)
    return true
  }
  return false
}

/**
 * Looks up the notebook's execution session path and asks the debug session manager about it;
 * false when the file is not a JupyterVirtualFile.
 */
fun isUnderDebugger(project: Project, psiCell: JupyterCell) =
  (psiCell.containingFile.virtualFile as? JupyterVirtualFile)?.let {
    val sessionPath = JupyterCellExecutionManager.getSessionPath(it)
    JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)
  } ?: false

/**
 * Always shows an error notification in the Jupyter group; unlike showWarningIfUnderDebugger, it
 * checks no condition.
 */
internal fun showRemoteDebuggerWarning(project: Project) {
  JUPYTER_NOTIFICATION_GROUP.createNotification(JupyterBundle.message("Jupyter.debugger.remote.warning"),
                                                NotificationType.ERROR).notify(project)
}
