/*
 * Helpers behind notebook editor actions: they find the cell an action targets, edit the notebook
 * PSI inside named write commands, insert and convert cells, move the caret between cells and run
 * cells. The target cell comes from the data context's PSI element, then its enclosing cell, then
 * the cell at the primary caret offset. PSI edits commit the editor document first and then change
 * the tree. New cells and markers come from parsing template text such as "#%% md\n" in a
 * throwaway file and copying the result. Entry points that go through getJupyterExecutionData stop
 * early, after an error notification, when the notebook's session is being debugged.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.lang.ASTNode
import com.intellij.notification.NotificationType.ERROR
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType.MAKE_VISIBLE
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.extensions.python.toPsi
import com.jetbrains.python.debugger.PyDebugProcess.NOTIFICATION_GROUP
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookASTCellMapper
import org.jetbrains.plugins.notebooks.core.impl.actions.NOTEBOOK_PSI_ELEMENT_DATA_KEY
import org.jetbrains.plugins.notebooks.core.impl.actions.NOTEBOOK_PSI_FILE_DATA_KEY
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle.message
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
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.CODE
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.UNDEFINED
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterPsiCellImpl
import org.jetbrains.plugins.notebooks.jupyter.server.ui.JUPYTER_NOTIFICATION_GROUP
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import kotlin.reflect.KClass

/**
 * True whenever the data context supplies a notebook PSI file, whether or not a cell or caret can
 * be resolved.
 */
fun AnActionEvent.inJupyterFile(): Boolean = NOTEBOOK_PSI_FILE_DATA_KEY.getData(dataContext) != null

/**
 * Does nothing when the cell already has the target type. Otherwise it swaps the marker's first
 * child for the one taken from a freshly parsed empty cell of the target type, then reports that
 * the cell's output was cleared. The command name uses the enum name lowercased and capitalized,
 * so MARKDOWN becomes "Markdown".
 */
fun convertCell(event: AnActionEvent, cellType: JupyterCellType) {
  val (project, psiCell, jupyterFile) = getJupyterExecutionData(event) ?: return
  if (!needsConversion(jupyterFile, psiCell, cellType)) return
  val editor = event.getEditor() as? EditorEx ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage))
    .withName(message("convert.cell.command.name", cellType.name.toLowerCase().capitalize()))
    .run<RuntimeException> {
      // Committing first makes the PSI tree match the document before the marker is replaced
      // inside it.
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      val cellMarker = psiCell.getCellMarker()
      cellMarker.firstChild.replace(createCellMarker(project, cellType)!!)
      JupyterCustomizer.getInstance().onOutputCleared(jupyterFile, project, psiCell.getCellIndex())
    }
}

/**
 * The type comes from the mapper's reading of the marker's first leaf element type, not from the
 * notebook model that getCellType uses.
 */
private fun needsConversion(jupyterFile: NotebookVirtualFile, psiCell: JupyterPsiCell, targetType: JupyterCellType): Boolean {
  val cellManager: NotebookASTCellMapper = NotebookASTCellMapper.getAvailable(jupyterFile)
  val startLine = psiCell.getCellMarker().firstChild as LeafPsiElement
  val cellType = cellManager.getCellType(startLine.elementType)
  return cellType != targetType
}

/**
 * A non-last template cell is parsed, and the first child of its marker, which is the marker line
 * element, is returned as the replacement.
 */
private fun createCellMarker(project: Project, cellType: JupyterCellType): PsiElement? {
  val cellMarker = JupyterPsiCellImpl(createEmptyCell(project, cellType, false)).cellMarker
  return cellMarker.firstChild
}

/**
 * Generic form of convertCell without the type check. The operation runs inside a write command
 * with the document already committed, so it may edit the PSI directly. Returns silently if any
 * lookup fails, including after the debugger warning.
 */
fun transformPsi(
  event: AnActionEvent,
  @NlsContexts.Command operationName: String?,
  operation: (Project, JupyterPsiCell, Editor, NotebookVirtualFile) -> Unit
) {
  val (project, psiCell, jupyterFile) = getJupyterExecutionData(event) ?: return
  val editor = event.getEditor() as? EditorEx ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage))
    .withName(operationName)
    .run<RuntimeException> {
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      operation(project, psiCell, editor, jupyterFile)
    }
}

/**
 * Uses the class's simple name as an action id. Gives null for classes without a simple name, such
 * as anonymous ones, or when no action is registered under that id.
 */
@NlsSafe
internal fun getActionName(clazz: KClass<*>): String? {
  val simpleName = clazz.simpleName ?: return null
  return ActionManager.getInstance().getAction(simpleName)?.templateText
}

/**
 * Appends after the last cell of the container holding the event's cell. When no cell resolves,
 * the position falls back to the caret offset and insertCell anchors the new cell after the stem
 * cell.
 */
internal fun insertCellToTheEnd(event: AnActionEvent, cellType: JupyterCellType) {
  val lastCell = event.dataContext.getLastJupyterCell()
  insertCell(event, getInsertPositionForCell(lastCell, event), lastCell, BELOW, cellType)
}

/**
 * Falls back to offset 0 when the event has no editor.
 */
private fun getInsertPositionInNoCellNotebook(event: AnActionEvent): Int {
  val editor = event.getEditor()
  return editor?.caretModel?.offset ?: 0
}

/**
 * Adds a line break when needed, commits, then attaches a new empty cell as a PSI sibling of
 * sourceCell. Afterwards the caret is placed inside the new cell, any selection is cleared and the
 * caret is scrolled into view.
 */
fun insertCell(
  event: AnActionEvent,
  insertPosition: Int,
  sourceCell: JupyterPsiCell?,
  destination: InsertionDestination,
  jupyterCellType: JupyterCellType = CODE
) {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
  val editor = event.getEditor() as? EditorEx ?: return
  val jupyterFile = editor.virtualFile as? NotebookVirtualFile ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile) ?: return
  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage))
    .withName(message("add.cell.command.name", jupyterCellType.name.toLowerCase().capitalize()))
    .run<RuntimeException> {
      // When no break is needed an empty string is inserted, which leaves the document unchanged.
      editor.document.insertString(
        insertPosition,
        if (needLineBreak(editor, insertPosition, sourceCell, destination)) {
          "\n" // we must add a line break on a line with code
        }
        else ""
      )
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      // A cell that becomes the last one gets an empty body; any other cell gets a single newline
      // so that it ends on its own line before the next marker.
      val newCell = JupyterPsiCellImpl(createEmptyCell(project, jupyterCellType, isLastCell(sourceCell, destination)))
      // With no source cell, the new cell goes right after the file's stem cell instead.
      val insertedCell: PsiElement? = sourceCell?.let {
        when (destination) {
          ABOVE -> it.parent.addBefore(newCell, sourceCell)
          BELOW -> it.parent.addAfter(newCell, sourceCell)
        }
      }
                                      ?: searchStemCell(project, jupyterFile)?.let { it.parent.addAfter(newCell, it) }
      // With neither a source cell nor a stem cell nothing is added, and the caret stays where it
      // was.
      if (insertedCell != null) {
        editor.caretModel.moveToOffset(getCaretInsertPosition(insertedCell, jupyterCellType))
        editor.caretModel.primaryCaret.removeSelection()
        editor.scrollingModel.scrollToCaret(MAKE_VISIBLE)
      }
    }
}

/**
 * Only BELOW insertions can need a break. One case is a position past column 0, such as the end of
 * a line "x = 1" at column 5. The other is a source cell whose whole text matches its first child,
 * meaning it has only its marker and no body.
 */
private fun needLineBreak(editor: Editor, insertPosition: Int, cell: JupyterPsiCell?, destination: InsertionDestination): Boolean =
  destination == BELOW && editor.offsetToLogicalPosition(insertPosition).column > 0 ||
  destination == BELOW && cell?.textMatches(cell.firstChild) == true

/**
 * No source cell counts as last, as does inserting below a cell with no next sibling.
 */
private fun isLastCell(sourceCell: JupyterPsiCell?, destination: InsertionDestination): Boolean =
  sourceCell == null || destination == BELOW && sourceCell.nextSibling == null

/**
 * The caret goes to the end of the cell minus the extra-line span, and one more back when another
 * sibling follows. For example, with a span of 2 and a cell ending at 120 that has a following
 * sibling, the result is 120 - 2 - 1 = 117; as the last cell it would be 118.
 */
private fun getCaretInsertPosition(newCell: PsiElement, newCellType: JupyterCellType): Int {
  val span = if (shouldHaveExtraLines(newCellType)) JupyterSettings.getInstance().sourceCodeLineSpan else 0
  val lastCellShift = if (newCell.nextSibling == null) 0 else -1
  return newCell.endOffset - span + lastCellShift
}

/**
 * Takes the first stem cell found anywhere in the file's PSI and uses it as the anchor for the
 * first real cell.
 */
private fun searchStemCell(project: Project, notebookFile: NotebookVirtualFile): JupyterStemPsiCell? {
  val psiFile = notebookFile.toPsi(project)
  return PsiTreeUtil.findChildOfType(psiFile, JupyterStemPsiCell::class.java)
}

/**
 * The text is the marker line plus a body of "" for a last cell or "\n" otherwise, padded by
 * addExtraLines for types that use it. For example, a non-last MARKDOWN cell starts as "#%%
 * md\n\n". The RAW prefix already carries a blank line, and UNDEFINED falls back to the code
 * marker.
 */
private fun createEmptyCell(project: Project, cellType: JupyterCellType, lastCell: Boolean): ASTNode {
  val cellSource = if (lastCell) "" else "\n"
  val prefix = when (cellType) {
    JupyterCellType.CODE -> "#%%\n"
    JupyterCellType.MARKDOWN -> "#%% md\n"
    JupyterCellType.RAW -> "#%% raw\n\n"
    else -> "#%%\n"
  }
  val text = prefix + if (shouldHaveExtraLines(cellType)) addExtraLines(cellSource) else cellSource
  val dummyFile = PsiFileFactory.getInstance(project).createFileFromText(JupyterLanguage, text)
  val psi = dummyFile.viewProvider.getPsi(JupyterLanguage)
  // The cast relies on the template parsing with the cell as the second child of the root's first
  // child.
  val cell = psi // Jupyter language root
    .children[0]
    .children[1] as JupyterPsiCell
  // The node is copied so that it is detached from the throwaway file before being added to the
  // real notebook.
  return cell.node.copyElement()
}

/**
 * The offset function is always called with false. The caret is left alone when it returns null,
 * for example when there is no neighbouring cell, or when the event has no editor.
 */
fun setCaretAndScrollPosition(psiCell: JupyterPsiCell, event: AnActionEvent, getOffset: JupyterPsiCell.(Boolean) -> Int?) {
  val nextCellOffset = psiCell.getOffset(false) ?: return
  val editor = event.getEditor() ?: return
  moveToOffset(editor, nextCellOffset)
}

private fun moveToOffset(editor: Editor, offset: Int) {
  editor.apply {
    caretModel.primaryCaret.moveToOffset(offset)
    scrollingModel.scrollToCaret(MAKE_VISIBLE)
  }
}

/**
 * A disposed project reports false before any service lookup; otherwise the debug state is looked
 * up by the session path derived from the file.
 */
fun isUnderDebugger(project: Project, virtualFile: NotebookVirtualFile): Boolean {
  if (project.isDisposed) return false
  val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
  return JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)
}

/**
 * Returns false when the cell's file is not a notebook virtual file, for instance when it has
 * none.
 */
fun isUnderDebugger(project: Project, psiCell: JupyterPsiCell): Boolean {
  val jupyterVirtualFile = psiCell.containingFile.virtualFile as? NotebookVirtualFile ?: return false
  return isUnderDebugger(project, jupyterVirtualFile)
}

/**
 * Returning true after notifying lets callers abort the action in a single check.
 */
fun showWarningIfUnderDebugger(project: Project, psiCell: JupyterPsiCell): Boolean {
  if (isUnderDebugger(project, psiCell)) {
    NOTIFICATION_GROUP.createNotification(message("Jupyter.debugger.other.cell.under.debugger.warning"), ERROR).notify(project)
    return true
  }
  return false
}

fun showRemoteDebuggerWarning(project: Project) {
  JUPYTER_NOTIFICATION_GROUP.createNotification(message("Jupyter.debugger.remote.warning"), ERROR).notify(project)
}

/**
 * The lookups run in order: cell, project, file, then the debugger check. The warning therefore
 * only appears once the other three have succeeded, and every failure gives null.
 */
fun getJupyterExecutionData(event: AnActionEvent): JupyterExecutionData? {
  val psiCell = event.getJupyterCell() ?: return null
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  val jupyterVirtualFile = psiCell.getVirtualFile() ?: return null
  if (showWarningIfUnderDebugger(project, psiCell)) return null
  return JupyterExecutionData(project, psiCell, jupyterVirtualFile)
}

/**
 * Runs every cell of the notebook, not only the event's cell; that cell serves only to find the
 * project and file and to pass the debugger check.
 */
fun doRunAll(event: AnActionEvent) {
  val executionData = getJupyterExecutionData(event) ?: return
  val project = executionData.project
  val jupyterVirtualFile = executionData.notebookVirtualFile
  val cells = getCells(project, jupyterVirtualFile) ?: return
  val editor = PlatformDataKeys.EDITOR.getData(event.dataContext)
  runCells(project, jupyterVirtualFile, cells, editor)
}

/**
 * Saves all open documents before executing anything. Non-code cells are skipped for execution but
 * still announced. Errors reported through the callback and exceptions thrown by execute both go
 * to the error reporter, so a failing cell does not stop the loop.
 */
fun runCells(
  project: Project,
  notebookVirtualFile: NotebookVirtualFile,
  cells: List<JupyterPsiCell>,
  editor: Editor? = null
) {
  FileDocumentManager.getInstance().saveAllDocuments()
  val messageBus = ApplicationManager.getApplication().messageBus
  for (cell in cells) {
    val cellType = getCellType(cell, notebookVirtualFile)
    if (cellType == CODE) {
      try {
        JupyterCellExecutionManager.getInstance(project).execute(cell) { e -> JupyterErrorReporter.displayAndLogError(project, e) }
      }
      catch (e: Exception) {
        JupyterErrorReporter.displayAndLogError(project, e)
      }
    }
    // CELL_EXECUTED is published only when an editor was given and the cell spans a non-empty
    // range; the event carries the cell's start offset and type.
    if (editor != null && cell.startOffset != cell.endOffset) {
      messageBus.syncPublisher(CELL_EXECUTED).cellExecuted(editor, cell.startOffset, cellType)
    }
  }
}

/**
 * Walks backward through siblings. For example, with cells code, md, md, current and skipping on,
 * it recurses past both markdown cells and returns the first code cell's selection offset. It
 * gives null at the first cell or when the previous sibling is not a cell.
 */
internal fun getPreviousOffset(psiCell: JupyterPsiCell, skipNonCodeCells: Boolean): Int? {
  val prevCell = psiCell.prevSibling as? JupyterPsiCell ?: return null
  val jupyterFile = psiCell.getVirtualFile() ?: return null
  if (skipNonCodeCells && getCellType(prevCell, jupyterFile) != CODE) return getPreviousOffset(prevCell, skipNonCodeCells)
  return getCellSelectionOffset(prevCell)
}

/**
 * Mirror of getPreviousOffset, walking forward through next siblings.
 */
fun getNextOffset(psiCell: JupyterPsiCell, skipNonCodeCells: Boolean): Int? {
  val nextCell = psiCell.nextSibling as? JupyterPsiCell ?: return null
  val jupyterFile = psiCell.getVirtualFile() ?: return null
  if (skipNonCodeCells && getCellType(nextCell, jupyterFile) != CODE) return getNextOffset(nextCell, skipNonCodeCells)
  return getCellSelectionOffset(nextCell)
}

fun AnActionEvent.getJupyterCell(): JupyterPsiCell? = dataContext.getJupyterCell()

/**
 * The position just past the cell's text, which is textOffset plus textLength; with no cell it
 * falls back to the caret offset, or 0.
 */
fun getInsertPositionForCell(cell: JupyterPsiCell?, event: AnActionEvent): Int = cell?.run { textOffset + textLength }
                                                                                 ?: getInsertPositionInNoCellNotebook(event)

fun DataContext.getJupyterCell(): JupyterPsiCell? {
  val psiElement = getData(NOTEBOOK_PSI_ELEMENT_DATA_KEY)
  (psiElement as? JupyterPsiCell)?.let { return it }
  PsiTreeUtil.getParentOfType(psiElement, JupyterPsiCell::class.java)?.let { return it }
  val project = getData(PlatformDataKeys.PROJECT) ?: return null
  val textEditor = getData(PlatformDataKeys.FILE_EDITOR) as? TextEditor ?: return null
  val jupyterFile = textEditor.file as? NotebookVirtualFile ?: return null
  val offset = textEditor.editor.caretModel.primaryCaret.offset
  return getJupyterCellByOffset(project, jupyterFile, offset)
}

/**
 * The cell's parent is taken as the container, and its last child is cast to a cell.
 */
private fun DataContext.getLastJupyterCell(): JupyterPsiCell? {
  val cell = getJupyterCell() ?: return null
  val file: PsiElement = cell.parent
  return file.lastChild as JupyterPsiCell
}

/**
 * Gives UNDEFINED when no cell resolves or the cell's file is not a notebook file.
 */
fun AnActionEvent.getCellType(): JupyterCellType {
  val psiCell = this.getJupyterCell() ?: return UNDEFINED
  val jupyterFile = psiCell.getVirtualFile() ?: return UNDEFINED
  return getCellType(psiCell, jupyterFile)
}

fun JupyterPsiCell.getVirtualFile() = this.containingFile.virtualFile as? NotebookVirtualFile

/**
 * The type is read from the notebook model at the cell's index, and an index out of range gives
 * UNDEFINED.
 */
private fun getCellType(psiCell: JupyterPsiCell, virtualFile: NotebookVirtualFile): JupyterCellType {
  val cellIndex = psiCell.getCellIndex()
  return virtualFile.notebook.cells.getOrNull(cellIndex)?.cellType ?: UNDEFINED
}

/**
 * Null when no cell or marker child exists. Otherwise it tests the marker text for the same "#%%
 * md\n" prefix that createEmptyCell writes.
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
 * Both checks read the same chain, so they are null together. Otherwise any marker that is neither
 * markdown nor raw, including "#%%\n", counts as code.
 */
internal fun isCodeCell(event: AnActionEvent): Boolean? {
  val isMarkdown = isMarkdownCell(event)
  val isRaw = isRawCell(event)
  if (isMarkdown == null && isRaw == null) {
    return null
  }
  else {
    return isMarkdown != true && isRaw != true
  }
}
