/*
 * Helpers behind the Jupyter notebook editor actions. They resolve the project, PSI cell and
 * backing notebook file from an action event, then either edit PSI inside a named write command
 * (cell type conversion, generic transforms, cell insertion) or submit code cells for kernel
 * execution. getJupyterExecutionData is the shared entry point. It returns null, ending the
 * action, when the cell's session is under the debugger, after posting an error notification. PSI
 * edits first commit the editor document so the tree matches the text, and runCells announces
 * every pointer it gets on the CELL_EXECUTED topic, whether or not that pointer was executed.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.lang.ASTNode
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.python.debugger.PyDebugProcess
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookASTCellMapper
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.core.api.getNotebookPsiCell
import org.jetbrains.plugins.notebooks.core.api.getNotebookPsiFile
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookConvertCellAction
import org.jetbrains.plugins.notebooks.core.impl.actions.getContentText
import org.jetbrains.plugins.notebooks.core.impl.actions.insertCells
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.onOutputCleared
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterPsiCellImpl
import org.jetbrains.plugins.notebooks.visualization.getNotebookCellEditorScrollingPositionKeeper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import java.util.Locale

/**
 * True when the event's data context yields a notebook PSI file.
 */
fun AnActionEvent.inJupyterFile() = dataContext.getNotebookPsiFile() != null

fun convertCell(event: AnActionEvent, cellType: JupyterCellType) {
  // Swaps the current cell's marker leaf for one taken from a freshly parsed empty cell of the
  // target type, then clears that cell's outputs. It returns quietly when there is no cell, no
  // EditorEx or no view provider.
  val (project, psiCell, jupyterVirtualFile) = getJupyterExecutionData(event) ?: return
  if (psiCell == null) return
  // Checking the type first means that converting a cell to its own type opens no command and
  // leaves its outputs alone.
  if (!needsConversion(jupyterVirtualFile, psiCell, cellType)) return

  val editor = event.editor as? EditorEx ?: return

  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterVirtualFile.virtualFile) ?: return
  val commandName = JupyterBundle.message("convert.cell.command.name", NotebookConvertCellAction.makeName(cellType))

  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage)).withName(commandName).run<RuntimeException> {
    // Commits pending typing so that the PSI cell and marker reflect the current text before the
    // replace.
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    val markerElement = psiCell.cellMarker.firstChild
    val newElement = createCellMarker(project, cellType)
    markerElement.replace(newElement!!)
    // Output clearing runs inside the same write command, keyed by the cell's index.
    onOutputCleared(jupyterVirtualFile, project, psiCell.cellIndex)
  }
}

/**
 * Reads the current type from the element type of the marker's first child, which is cast to a
 * leaf, and maps it through the AST cell mapper available for this file.
 */
private fun needsConversion(jupyterFile: BackedNotebookVirtualFile, psiCell: JupyterPsiCell, targetType: JupyterCellType): Boolean {
  val cellManager = NotebookASTCellMapper.getAvailable(jupyterFile)
  val markerMarker = psiCell.cellMarker.firstChild
  val cellType = cellManager.getCellType((markerMarker as LeafPsiElement).elementType)
  return cellType != targetType
}

/**
 * Takes the marker's first child from a throwaway cell of the wanted type, built with lastCell =
 * false.
 */
private fun createCellMarker(project: Project, cellType: JupyterCellType): PsiElement? =
  JupyterPsiCellImpl(createEmptyCell(project, cellType, false)).cellMarker.firstChild

/**
 * Executes [operation] on the current cell (if any).
 * Wraps [operation] into WriteCommandAction.
 */
fun transformPsi(event: AnActionEvent,
                 @NlsContexts.Command operationName: String?,
                 operation: (Project, JupyterPsiCell, Editor, BackedNotebookVirtualFile) -> Unit) {

  // A null result covers a missing project or file, and also a cell under the debugger, where a
  // warning was already shown.
  val (project, psiCell, jupyterVirtualFile) = getJupyterExecutionData(event) ?: return
  if (psiCell == null) return

  val editor = event.editor as? EditorEx ?: return

  val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterVirtualFile.virtualFile) ?: return
  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage)).withName(operationName).run<RuntimeException> {
    // Commit before running the operation so that it sees PSI in sync with the document.
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    operation(project, psiCell, editor, jupyterVirtualFile)
  }
}

/**
 * Builds empty cell text of the given type through the editor's edit helper and inserts it at
 * position ordinal inside a named write command. It then selects the new cell and scrolls to the
 * caret.
 */
fun insertCell(event: AnActionEvent, ordinal: Int, cellType: CellType) {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
  val editor = event.editor as? EditorEx ?: return

  val virtualFile = editor.virtualFile ?: return
  val backedFile = BackedNotebookVirtualFile.takeIfBacked(virtualFile) ?: return
  val viewProvider = PsiManager.getInstance(project).findViewProvider(backedFile.virtualFile) ?: return

  // Title-cases the enum name for the command label, for example MARKDOWN becomes "markdown" and
  // then "Markdown".
  val actionSimpleCellType = cellType.toJupyterCellType().name.lowercase().replaceFirstChar {
    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
  }
  val commandName = JupyterBundle.message("add.cell.command.name", actionSimpleCellType)
  // Without an edit helper for this editor, the function returns before any command is opened.
  val text = NotebookCellLinesEditHelper[editor]?.makeCell("", cellType) ?: return

  WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage)).withName(commandName).run<RuntimeException> {
    val emptyText = editor.document
    val lines = NotebookCellLines[editor]
    val interval = emptyText.insertCells(lines, text, ordinal)
    // The new cell is selected only when insertCells returns exactly one interval.
    interval.singleOrNull()?.let { editor.getCellSelectionModel()?.selectSingleCell(it) }
    editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}

/**
 * Exhaustive mapping from the visualization cell type to the Jupyter cell type.
 */
private fun CellType.toJupyterCellType() = when (this) {
  CellType.CODE -> JupyterCellType.CODE
  CellType.MARKDOWN -> JupyterCellType.MARKDOWN
  CellType.RAW -> JupyterCellType.RAW
}

/**
 * Parses a small source snippet into a dummy Jupyter file and returns a copy of its cell node. For
 * CODE with code "x=1" and lastCell false, the source is "#%%\nx=1\n". MARKDOWN gives "#%% md\n\n"
 * and RAW gives "#%% raw\n\n\n". When lastCell is true, the trailing newline is dropped.
 */
internal fun createEmptyCell(project: Project, cellType: JupyterCellType, lastCell: Boolean, code: String? = ""): ASTNode {
  val postfix = if (lastCell) "" else "\n"
  val source = when (cellType) {
    JupyterCellType.MARKDOWN -> """#%% md
"""
    JupyterCellType.RAW -> """#%% raw

"""
    else -> "#%%\n$code"
  } + postfix
  val dummyFile = PsiFileFactory.getInstance(project).createFileFromText(JupyterLanguage, source)

  // Depends on the parsed shape, where the cell is the second child of the file's first child.
  // copyElement detaches the node from the dummy file.
  return ((dummyFile.viewProvider.getPsi(JupyterLanguage).children[0]).children[1] as JupyterPsiCell).node.copyElement()
}

/**
 * A disposed project counts as not debugged. Otherwise the debug session manager is asked about
 * the session path of this notebook.
 */
fun isUnderDebugger(project: Project, virtualFile: BackedNotebookVirtualFile): Boolean {
  if (project.isDisposed) return false
  val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
  return JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)
}

fun isUnderDebugger(project: Project, psiCell: JupyterPsiCell): Boolean {
  // A cell whose file is not a backed notebook counts as not debugged.
  val virtualFile = psiCell.containingFile.virtualFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) } ?: return false
  return isUnderDebugger(project, virtualFile)
}

/**
 * Posts an error notification and returns true when the cell's session is being debugged. Callers
 * treat true as a signal to abort.
 */
fun showWarningIfUnderDebugger(project: Project, psiCell: JupyterPsiCell): Boolean {
  if (isUnderDebugger(project, psiCell)) {
    PyDebugProcess.getNotificationGroup()
      .createNotification(JupyterBundle.message("Jupyter.debugger.other.cell.under.debugger.warning"), NotificationType.ERROR)
      .notify(project)
    return true
  }
  return false
}

/**
 * The cell is optional. Without one, the file comes from the event through
 * BackedNotebookVirtualFile.find, while a cell resolves its file through takeIfBacked.
 */
fun getJupyterExecutionData(event: AnActionEvent): JupyterExecutionData? {
  val cell = event.getJupyterCell()
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  val virtualFile = if (cell != null) cell.getVirtualFile() else event.getVirtualFile()?.let { BackedNotebookVirtualFile.find(it) }
  if (virtualFile == null) return null
  // The debugger check applies only when there is a cell, so file-level actions such as run all
  // skip it.
  if (cell != null && showWarningIfUnderDebugger(project, cell)) return null
  return JupyterExecutionData(project, cell, virtualFile)
}

/**
 * Runs every interval pointer in the notebook editor, using the project and file from
 * getJupyterExecutionData.
 */
fun doRunAll(event: AnActionEvent) {
  val editor = event.dataContext.getNotebookEditor() ?: return
  val (project, _, virtualFile) = getJupyterExecutionData(event) ?: return
  val cells = editor.getAllIntervalPointers()
  runCells(project, cells, editor, virtualFile)
}

fun runCells(project: Project,
             cellsPointers: List<NotebookIntervalPointer>,
             editor: Editor,
             notebookVirtualFile: BackedNotebookVirtualFile,
             cellRunMode: CellRunMode = CellRunMode.RUN,
             overrideVirtualFileForSession: BackedNotebookVirtualFile = notebookVirtualFile) {
  // Every open document is saved before any task is submitted.
  FileDocumentManager.getInstance().saveAllDocuments()
  val keeper = editor.getNotebookCellEditorScrollingPositionKeeper()
  // Records the selected cell's scroll position before the run starts.
  keeper?.saveSelectedCellPosition()

  val onError = { e: Exception -> JupyterErrorReporter.displayAndLogError(project, e) }

  val bus = ApplicationManager.getApplication().messageBus
  cellsPointers.forEach {
    // A pointer that resolves to null, like a non-code cell, is not executed.
    val cellIntervalData = it.get()
    if (cellIntervalData?.type == CellType.CODE) {
      // The cell content gets a trailing newline before it becomes a task.
      val text = editor.document.getContentText(cellIntervalData) + "\n"
      val task = JupyterExecutionTask(text,
                                      JupyterExecutionTask.Options.cellExecution(it),
                                      onError,
                                      notebookVirtualFile = notebookVirtualFile,
                                      overrideVirtualFileForSession = overrideVirtualFileForSession,
                                      project = project)
      // Tasks are submitted in pointer order. Errors go to onError, which displays and logs them.
      JupyterCellExecutionManager.getInstance(project).submitTask(task)
    }
    // Published for each pointer, including skipped ones, with the run mode passed in.
    bus.syncPublisher(CELL_EXECUTED).cellExecuted(editor, it, cellRunMode)
  }
}

fun AnActionEvent.getJupyterCell(): JupyterPsiCell? = dataContext.getJupyterCell()

/**
 * Null when there is no notebook cell or when the cell is not a Jupyter cell.
 */
fun DataContext.getJupyterCell(): JupyterPsiCell? = getNotebookPsiCell() as? JupyterPsiCell

/**
 * Returns UNDEFINED when there is no Jupyter cell or its file is not a backed notebook.
 */
fun AnActionEvent.getCellType(): JupyterCellType {
  val cell = getJupyterCell() ?: return JupyterCellType.UNDEFINED
  val virtualFile = cell.getVirtualFile() ?: return JupyterCellType.UNDEFINED
  return cell.cellType(virtualFile)
}

/**
 * Looks up the notebook model cell at this PSI cell's index. An index outside the model yields
 * UNDEFINED.
 */
private fun JupyterPsiCell.cellType(jupyterVirtualFile: BackedNotebookVirtualFile): JupyterCellType =
  jupyterVirtualFile.getNotebook().cells.getOrNull(cellIndex)?.cellType ?: JupyterCellType.UNDEFINED

/**
 * Null when the containing file has no virtual file or it is not a backed notebook.
 */
fun JupyterPsiCell.getVirtualFile(): BackedNotebookVirtualFile? =
  containingFile.virtualFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) }
