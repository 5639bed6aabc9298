/*
 * Helpers behind Jupyter notebook editor actions. They find the cell an action targets, from the
 * PSI element in the data context or else the primary caret, and read its type. They rewrite
 * notebook PSI inside write commands: swapping a cell's marker, inserting empty cells, and moving
 * the caret. They also run code cells and find neighbouring cells for navigation. Most entry
 * points go through getJupyterExecutionData, which gives null and shows an error notification
 * while the notebook's session is under the debugger. Every PSI edit first commits the editor
 * document so the tree matches the current text.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.lang.ASTNode
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.jetbrains.extensions.python.toPsi
import com.jetbrains.python.debugger.PyDebugProcess
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookASTCellMapper
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.actions.InsertionDestination.ABOVE
import org.jetbrains.plugins.notebooks.jupyter.actions.InsertionDestination.BELOW
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.addExtraLines
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellSelectionOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.shouldHaveExtraLines
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemCell
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellImpl
import org.jetbrains.plugins.notebooks.jupyter.server.ui.JUPYTER_NOTIFICATION_GROUP
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import kotlin.reflect.KClass

/**
 * Gives null when the cell's file is not backed by a NotebookVirtualFile.
 */
fun JupyterCell.getVirtualFile(): NotebookVirtualFile? {
  return containingFile.virtualFile as? NotebookVirtualFile
}

/**
 * A disposed project counts as not debugging. Otherwise the debug session is looked up by the
 * session path the execution manager derives from the file.
 */
fun isUnderDebugger(project: Project, virtualFile: NotebookVirtualFile): Boolean {
  if (project.isDisposed) return false
  val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
  return JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)
}

// Returns true if file is under debug
fun isUnderDebugger(project: Project, psiCell: JupyterCell): Boolean {
  // A cell outside a notebook file is never reported as under the debugger.
  val jupyterFile = psiCell.containingFile.virtualFile as? NotebookVirtualFile ?: return false
  return isUnderDebugger(project, jupyterFile)
}

/**
 * Returns true after posting an error notification, so callers can abort in one check.
 */
fun showWarningIfUnderDebugger(project: Project, psiCell: JupyterCell): Boolean {
  if (isUnderDebugger(project, psiCell)) {
    PyDebugProcess.NOTIFICATION_GROUP
      .createNotification(JupyterBundle.message("Jupyter.debugger.other.cell.under.debugger.warning"), NotificationType.ERROR)
      .notify(project)
    return true
  }

  return false
}

fun showRemoteDebuggerWarning(project: Project) {
  JUPYTER_NOTIFICATION_GROUP
    .createNotification(JupyterBundle.message("Jupyter.debugger.remote.warning"), NotificationType.ERROR)
    .notify(project)
}

/**
 * Looks first at the context PSI element: the element itself if it is a cell, else its nearest
 * JupyterCell ancestor. Only when that finds nothing does it fall back to the cell at the primary
 * caret offset of the focused notebook text editor.
 */
fun DataContext.getJupyterCell(): JupyterCell? {
  (getData("PsiElementDataId") as? PsiElement)?.let { psiElement ->
    if (psiElement is JupyterCell) return psiElement
    PsiTreeUtil.getParentOfType(psiElement, JupyterCell::class.java)?.let { return it }
  }

  // Otherwise take the cell under the primary caret
  val project = getData(PlatformDataKeys.PROJECT) ?: return null
  val editor = getData(PlatformDataKeys.FILE_EDITOR) as? TextEditor ?: return null
  val jupyterFile = editor.file as? NotebookVirtualFile ?: return null
  return getJupyterCellByOffset(project, jupyterFile, editor.editor.caretModel.primaryCaret.offset)
}

fun AnActionEvent.getJupyterCell(): JupyterCell? = dataContext.getJupyterCell()

/**
 * The last cell is taken as the last child of the current cell's parent, so this needs a cell from
 * the context first and gives null when there is none.
 */
private fun DataContext.getLastJupyterCell(): JupyterCell? =
  getJupyterCell()?.let { it.parent.lastChild as JupyterCell }

/**
 * Gives UNDEFINED when no cell is found or the cell's file is not a notebook.
 */
fun AnActionEvent.getCellType(): JupyterCellType {
  val jupyterCell = getJupyterCell() ?: return JupyterCellType.UNDEFINED
  val virtualFile = jupyterCell.getVirtualFile() ?: return JupyterCellType.UNDEFINED
  return getCellType(jupyterCell, virtualFile)
}

/**
 * The type comes from the notebook model, matched by the cell's PSI index, not from the marker
 * text. An index past the model's cell list gives UNDEFINED.
 */
private fun getCellType(psiCell: JupyterCell, virtualFile: NotebookVirtualFile): JupyterCellType {
  val cells = virtualFile.notebook.cells
  val index = psiCell.getCellIndex()
  val cell = cells.getOrNull(index)
  return cell?.cellType ?: JupyterCellType.UNDEFINED
}

/**
 * Checks the text of the marker's first child, so a marker beginning "#%% md\n" gives true. The
 * result is null when no cell is found.
 */
internal fun isMarkdownCell(event: AnActionEvent): Boolean? {
  return event.getJupyterCell()
    ?.cellMarker
    ?.firstChild
    ?.text
    ?.startsWith("#%% md\n")
}

internal fun isRawCell(event: AnActionEvent): Boolean? {
  return event.getJupyterCell()
    ?.cellMarker
    ?.firstChild
    ?.text
    ?.startsWith("#%% raw\n")
}

/**
 * Both checks walk the same null-safe chain, so they are null together. A cell counts as code when
 * it is neither markdown nor raw.
 */
internal fun isCodeCell(event: AnActionEvent): Boolean? {
  val isMarkdown = isMarkdownCell(event)
  val isRaw = isRawCell(event)
  if (isMarkdown == null && isRaw == null) {
    return null
  }
  else {
    return isMarkdownCell(event) != true && isRawCell(event) != true
  }
}

/**
 * Does nothing when the cell already has the target type.
 */
internal fun convertCell(event: AnActionEvent, targetCellType: JupyterCellType) {
  val (project, jupyterCell, jupyterFile) = getJupyterExecutionData(event) ?: return
  if (!needsConversion(jupyterFile, jupyterCell, targetCellType)) return

  val editor = getEditor(event) as? EditorEx ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  val mainPsiFile = viewProvider.getPsi(JupyterLanguage)
  // The document is committed before the marker leaf is swapped, so the PSI replace works on text
  // that is up to date. The cell's outputs are then cleared through the customizer, using the
  // cell's index.
  WriteCommandAction.writeCommandAction(project, mainPsiFile).run<RuntimeException> {
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    val cellMarker = jupyterCell.cellMarker.firstChild
    val newCell = createCellMarker(project, targetCellType)!!
    cellMarker.replace(newCell)
    JupyterCustomizer.getInstance().onOutputCleared(jupyterFile.notebook, jupyterCell.getCellIndex())
  }
}

/**
 * The source type is read from the AST element type of the marker leaf, through the mapper
 * available for this file.
 */
private fun needsConversion(jupyterFile: NotebookVirtualFile, psiCell: JupyterCell, targetType: JupyterCellType): Boolean {
  val cellManager = NotebookASTCellMapper.getAvailable(jupyterFile)
  val jpit = (psiCell.cellMarker.firstChild as LeafPsiElement).elementType
  val sourceCellType = cellManager.getCellType(jpit)
  return sourceCellType != targetType
}

/**
   Creates a jupyter cell marker of the specified type
 */
private fun createCellMarker(project: Project, cellType: JupyterCellType): PsiElement? {
  // Parses a throwaway empty cell of the wanted type (not a last cell) and takes its marker leaf
  // as the replacement.
  val source = JupyterCellImpl(createEmptyCell(project, cellType, false))
  return source.cellMarker.firstChild
}

/**
 * This thing is useful to transform the original PSI to the new one (e.g. instead of a code cell create
 * a markdown cell)
 *
 * @param operation receives project, cell on which the action is run,
 *                  editor,
 *                  notebook virtual file
 *
 */
fun transformPsi(event: AnActionEvent,
                 operationName: String?,
                 operation: (project: Project, cell: JupyterCell, editor: Editor, jupyterFile: NotebookVirtualFile) -> Unit) {
  // Uses the same setup as convertCell, but runs the caller's operation under the given command
  // name.
  val (project, jupyterCell, jupyterFile) = getJupyterExecutionData(event) ?: return
  val editor = getEditor(event) as? EditorEx ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  val mainPsiFile = viewProvider.getPsi(JupyterLanguage)
  // The document is committed before the operation, so it sees PSI that matches the editor text.
  WriteCommandAction.writeCommandAction(project, mainPsiFile).withName(operationName).run<RuntimeException> {
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    operation(project, jupyterCell, editor, jupyterFile)
  }
}

/**
 * Treats the class's simple name as the action id and gives that action's template text. It is
 * null if either is missing.
 */
internal fun getActionName(clazz: KClass<*>): String? =
  clazz.simpleName?.let { ActionManager.getInstance().getAction(it)?.templateText }

/**
 * Inserts below the last cell. When there is no cell, the insert position falls back to the caret
 * offset.
 */
internal fun insertCellToTheEnd(event: AnActionEvent,
                                jupyterCellType: JupyterCellType) {
  val dataContext = event.dataContext
  val lastCell = dataContext.getLastJupyterCell()
  val insertPosition: Int = getInsertPositionForCell(lastCell, event)
  insertCell(event, insertPosition, lastCell, BELOW, jupyterCellType)
}

/**
 * Gives 0 when there is no editor or no caret model.
 */
private fun getInsertPositionInNoCellNotebook(event: AnActionEvent): Int {
  val editor = getEditor(event) ?: return 0
  val offset = editor.caretModel?.offset ?: return 0
  return offset
}

/** Returns the offset right after the cell, or the caret offset if there is no cell */
internal fun getInsertPositionForCell(cell: JupyterCell?, event: AnActionEvent): Int =
  cell?.run { textOffset + textLength } ?: getInsertPositionInNoCellNotebook(event)

/**
 * Inserts empty cell above or below existing cell or
 * if cell is null after the stem cell
 */
fun insertCell(event: AnActionEvent,
               insertPosition: Int,
               sourceCell: JupyterCell?,
               destination: InsertionDestination,
               jupyterCellType: JupyterCellType = JupyterCellType.CODE) {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
  val editor = getEditor(event) as? EditorEx ?: return
  val jupyterFile = (editor.virtualFile as? NotebookVirtualFile) ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  val mainPsiFile = viewProvider.getPsi(JupyterLanguage)
  // Inserts a newline first if needed, then commits, so the new cell is added to PSI built from
  // the updated text.
  WriteCommandAction.writeCommandAction(project, mainPsiFile).run<RuntimeException> {
    val usedInsertPosition = insertPosition

    val needLineBreak = needLineBreak(editor, usedInsertPosition, sourceCell, destination)
    editor.document.insertString(usedInsertPosition, if (needLineBreak) "\n" else "")

    PsiDocumentManager.getInstance(project).commitDocument(editor.document)

    // isLastCell decides whether the empty cell gets a trailing newline. A cell that will have
    // more cells after it needs one to separate them.
    val newCell = JupyterCellImpl(createEmptyCell(project, jupyterCellType, isLastCell(sourceCell, destination)))

    var added: PsiElement? = null
    // For ABOVE the new cell becomes the source cell's previous sibling; for BELOW, its next
    // sibling.
    if (sourceCell != null) {
      added = when (destination) {
        ABOVE -> {
          sourceCell.parent.addBefore(newCell, sourceCell)
        }
        BELOW -> {
          sourceCell.parent.addAfter(newCell, sourceCell)
        }
      }
    }
    // With no source cell, the new cell goes right after the stem cell. If no stem cell is found
    // either, nothing is added and the caret stays where it is.
    if (added == null) {
      searchStemCell(project, jupyterFile)?.let { stemCell ->
        val parent = stemCell.parent
        added = parent.addAfter(newCell, stemCell)
      }
    }// This is edge case, when notebook didn't have any cells
    // Put cursor to new cell
    if (added != null) {
      // The caret lands inside the new cell's body rather than on its marker line.
      editor.caretModel.moveToOffset(getCaretInsertPosition(added!!, jupyterCellType))
    }
  }
}

/**
 * A line break is needed only when inserting below.
 */
private fun needLineBreak(editor: Editor,
                          insertPosition: Int,
                          cell: JupyterCell?,
                          destination: InsertionDestination): Boolean {
  // An insert point in the middle of a line, for example column 5, must start a new line, or the
  // new marker would follow text on the same line.
  if (destination == BELOW && editor.offsetToLogicalPosition(insertPosition).column > 0) {
    return true
  }
  // A cell whose text is the same as its first child's, that is, only its marker, also needs a
  // separating newline.
  if (destination == BELOW && cell != null && cell.textMatches(cell.firstChild)) {
    return true
  }
  return false
}

/**
 * The && binds before ||. A cell counts as last when there is no source cell, or when inserting
 * below a cell with no next sibling.
 */
private fun isLastCell(cell: JupyterCell?, destination: InsertionDestination): Boolean {
  return cell == null || destination == BELOW && cell.nextSibling == null
}

/**
 * Starts from the end of the added cell and steps back over the configured extra lines for types
 * that have them. It steps back one more character when another element follows. Example:
 * endOffset 120, line span 2, next sibling present gives 120 - 2 - 1 = 117.
 */
private fun getCaretInsertPosition(added: PsiElement, jupyterCellType: JupyterCellType): Int {
  val lineSpan = if (jupyterCellType.shouldHaveExtraLines()) JupyterSettings.getInstance().getSourceCodeLineSpan() else 0
  val safetyEscape = if (null == added.nextSibling) 0 else -1
  return added.endOffset - lineSpan + safetyEscape
}

/**
 * Gives null when the file has no PSI or no stem cell.
 */
private fun searchStemCell(project: Project, notebookFile: NotebookVirtualFile): JupyterStemCell? =
  notebookFile.toPsi(project)?.let { PsiTreeUtil.findChildOfType(it, JupyterStemCell::class.java) }

/**
 * Builds the cell text and parses it as a standalone Jupyter file. Example: a markdown cell that
 * is not last gives "#%% md\n" plus the extra lines added around "\n". Raw cells get one more
 * blank line in their prefix.
 */
private fun createEmptyCell(project: Project, cellToInsertType: JupyterCellType, isLastCell: Boolean): ASTNode {
  val globalSourceCode = if (isLastCell) "" else "\n"
  val prefix = when (cellToInsertType) {
    JupyterCellType.MARKDOWN -> {
      "#%% md\n"
    }
    JupyterCellType.RAW -> {
      "#%% raw\n\n"
    }
    else -> {
      "#%%\n"
    }
  }

  val addExtraLines = if (cellToInsertType.shouldHaveExtraLines()) addExtraLines(globalSourceCode) else globalSourceCode
  val fullSourceCode = prefix + addExtraLines

  val file = PsiFileFactory.getInstance(project).createFileFromText(JupyterLanguage, fullSourceCode)
  val psiFile = file.viewProvider.getPsi(JupyterLanguage)
  // The cell is read as the second child of the parsed file's first element. Its node is copied so
  // it can be inserted into the real notebook tree.
  val source = psiFile.children[0]
  return (source.children[1] as JupyterCell).node.copyElement()
}

/** Sets caret and scroll position */
fun setCaretAndScrollPosition(psiCell: JupyterCell,
                              event: AnActionEvent,
                              getOffset: (JupyterCell, Boolean) -> Int?) {
  // Offsets are asked for with skipNonCodeCells false. A null offset, for example at the first or
  // last cell, leaves the caret alone.
  val offset = getOffset(psiCell, false) ?: return
  val editor = getEditor(event) ?: return
  moveToOffset(editor, offset)
}

private fun moveToOffset(editor: Editor, offset: Int) {
  val caretModel = editor.caretModel
  // Scrolls after moving, and only as much as needed to bring the caret into view.
  caretModel.primaryCaret.moveToOffset(offset)
  editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
}

fun runCells(project: Project, notebookVirtualFile: NotebookVirtualFile, cells: List<JupyterCell>) {
  // All open documents are saved before any cell is run.
  FileDocumentManager.getInstance().saveAllDocuments()

  // Only cells the notebook model marks as CODE are run. Each failure, whether reported by the
  // execution callback or thrown, is shown and logged, and the loop goes on to the next cell.
  cells.forEach {
    if (getCellType(it, notebookVirtualFile) == JupyterCellType.CODE) {
      try {
        JupyterCellExecutionManager.getInstance(it.project).execute(it) { reason -> JupyterErrorReporter.displayAndLogError(it.project, reason) }
      }
      catch (e: Exception) {
        JupyterErrorReporter.displayAndLogError(it.project, e)
      }
    }
  }
}

fun doRunAll(event: AnActionEvent) {
  // Fails when no cell is found or the notebook is under the debugger. Otherwise it runs every
  // cell getCells returns for the file.
  val executionData = getJupyterExecutionData(event) ?: return
  val project = executionData.project
  val notebookVirtualFile = executionData.notebookVirtualFile
  getCells(project, notebookVirtualFile)?.run {
    runCells(project, notebookVirtualFile, this)
  }
}

fun getJupyterExecutionData(event: AnActionEvent): JupyterExecutionData? {
  // Resolves the target cell from the event, then applies the project, notebook and debugger
  // checks.
  return event.getJupyterCell()?.let { getJupyterExecutionData(event, it) }
}

fun getJupyterExecutionData(event: AnActionEvent, cell: NotebookCell): JupyterExecutionData? {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  // Non-Jupyter cells, and cells outside a notebook file, give null without a notification.
  val jupyterCell = cell as? JupyterCell ?: return null
  val jupyterVirtualFile = jupyterCell.getVirtualFile() ?: return null

  // A cell can't be run while the notebook is under the debugger
  if (showWarningIfUnderDebugger(project, jupyterCell)) return null
  return JupyterExecutionData(project, jupyterCell, jupyterVirtualFile)
}

/** Returns previous cell offset or null if no such cell */
internal fun getPreviousOffset(psiCell: JupyterCell,
                               skipNonCodeCells: Boolean): Int? {
  // Walks back through siblings. With skipNonCodeCells true it recurses past markdown and raw
  // cells, so with code, markdown, then current, it lands on the code cell. It gives null when it
  // reaches a non-cell sibling or runs out.
  val prevCell = psiCell.prevSibling as? JupyterCell ?: return null
  val jupyterFile = psiCell.getVirtualFile() ?: return null

  if (skipNonCodeCells && getCellType(prevCell, jupyterFile) != JupyterCellType.CODE) {
    return getPreviousOffset(prevCell, skipNonCodeCells)
  }

  return prevCell.getCellSelectionOffset()
}

/** Returns next cell offset or null if no such cell */
fun getNextOffset(psiCell: JupyterCell,
                  skipNonCodeCells: Boolean): Int? {
  // The forward counterpart of getPreviousOffset. It gives the selection offset of the next cell,
  // or of the next code cell when skipping, and null past the last cell.
  val nextCell = psiCell.nextSibling as? JupyterCell ?: return null
  val jupyterFile = psiCell.getVirtualFile() ?: return null

  if (skipNonCodeCells && getCellType(nextCell, jupyterFile) != JupyterCellType.CODE) {
    return getNextOffset(nextCell, skipNonCodeCells)
  }

  return nextCell.getCellSelectionOffset()
}
