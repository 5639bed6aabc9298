/*
 * Starts a debugger for the notebook code cell that the action event points at, and runs that cell
 * in the kernel between tracing commands. actionPerformed first checks that the event gives a live
 * project, an editor, a cell, its interval pointer, its file and the code cell type. It then marks
 * the session path as debugging and asks a suitable runner to create a session, whose finish
 * callback clears that mark. executeCell runs in a coroutine, one command after another: set the
 * cell id, enable tracing, run the cell source, disable tracing if still connected, and then wind
 * the process down.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import java.lang.invoke.MethodHandles
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase
import org.jetbrains.plugins.notebooks.jupyter.actions.getCellType
import org.jetbrains.plugins.notebooks.jupyter.actions.getJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.actions.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.showWarningIfUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.debugger.common.JupyterDebugRunnerProvider
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

class JupyterDebugAction private constructor() : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Runs before any check or early return, so every open document is written out even when no
    // session starts.
    FileDocumentManager.getInstance().saveAllDocuments()

    val project = event.project ?: return
    if (project.isDisposed) {
      return
    }

    val dataContext = event.dataContext
    val notebookEditor = dataContext.getNotebookEditor() ?: return
    val editor = notebookEditor

    val jupyterCell = event.getJupyterCell() ?: return
    val cellPointer = editor.getIntervalPointer(jupyterCell) ?: return
    val jupyterFile = jupyterCell.getVirtualFile() ?: return

    // Markdown and other non-code cells return quietly.
    if (event.getCellType() != JupyterCellType.CODE) return

    // don't start another debugger if debugger is already running
    if (showWarningIfUnderDebugger(project, jupyterCell)) return

    // Positions are refreshed before the session exists.
    JupyterDebugCellIdManager.getInstance(project).updatePositions(project, jupyterFile, jupyterCell)

    val path = JupyterCellExecutionManager.getSessionPath(jupyterFile)
    try {
      // The path is marked as debugging before the runner is looked up. The lambda passed below
      // clears the same path when the runner calls it.
      JupyterDebugSessionManager.getInstance(project).debugInSessionStarted(path)
      val jupyterDebugRunner = JupyterDebugRunnerProvider.getSuitableDebugRunner(project, jupyterFile)
      jupyterDebugRunner.createDebugSession(
        project,
        jupyterCell,
        cellPointer,
        jupyterDebugRunner.connectionNotifier
      ) { JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(path) }
    }
    catch (e: JupyterExecutionException) {
      // Execution failures are shown to the user; any other exception is only logged.
      JupyterErrorReporter.displayAndLogError(project, e)
    }
    catch (e: Exception) {
      LOG.error(e)
    }
  }
  
  companion object {
    /**
     * Put in front of the cell's first line when that line is blank; see replaceFirstEmptyLine.
     */
    private const val DEBUG_PREFIX: String = "# pydev_debug_cell"

    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    fun executeCell(
      project: Project,
      jupyterCell: JupyterPsiCell,
      cellPointer: NotebookIntervalPointer,
      debugSession: XDebugSession,
      output: OutputConsumer?
    ) {
      // A session whose process is not a JupyterDebugProcess returns here with nothing run.
      val process = debugSession.debugProcess as? JupyterDebugProcess ?: return
      // Recorded before any command is sent, so the process knows the cell being executed.
      process.latestExecutedCell = Pair(jupyterCell, cellPointer)

      val cellId = JupyterDebugCellIdManager.getInstance(project).generateCellId(jupyterCell)

      val pool = JupyterDebugSessionManager.getInstance(project).executorService
      val sourceFile = JupyterCellExecutionManager.getJupyterBackedVirtualFile(jupyterCell) ?: return
      val path = JupyterCellExecutionManager.getSessionPath(sourceFile)
      // Same lookup as sourceFile; a null from either returns before anything is launched.
      val jupyterFile = JupyterCellExecutionManager.getJupyterBackedVirtualFile(jupyterCell) ?: return

      val scope = NotebookDisposable.forProject(project)
      // executeCell returns at once; the commands run on the session manager's executor.
      scope.launch(pool.asCoroutineDispatcher()) {
        val options = JupyterExecutionTask.Options(
          JupyterExecutionTask.Purpose.DEBUG,
          cellPointer,
          false,
          true,
          true,
          true
        )
        // the cell itself runs with the fourth and sixth flags turned off
        val interactingOptions = JupyterExecutionTask.Options(
          JupyterExecutionTask.Purpose.DEBUG,
          cellPointer,
          false,
          false,
          true,
          false
        )

        // The cell id is sent first, with the non-silent options.
        val cellIdCommand = JupyterDebugProcess.setLatestCellIdCommand(cellId)
        executeAndWait(project, jupyterFile, output, cellIdCommand, options)

        // Turning tracing on and off is sent as silent execution.
        val tracingOptions = JupyterExecutionTask.Options.silentExecution()
        val enableTracingCommand = JupyterDebugProcess.enableTracingCommand(project, jupyterFile)
        executeAndWait(project, jupyterFile, output, enableTracingCommand, tracingOptions)

        // Example: the source "\nx = 1\n" is sent as "# pydev_debug_cell\nx = 1\n".
        val executeCellCommand = replaceFirstEmptyLine(jupyterCell)
        executeAndWait(project, jupyterFile, output, executeCellCommand, interactingOptions)

        // stop tracing if debugger wasn't disconnected
        if (process.isConnected) {
          val disableTracingCommand = JupyterDebugProcess.disableTracingCommand()
          executeAndWait(project, jupyterFile, output, disableTracingCommand, JupyterExecutionTask.Options.silentExecution())
        }

        // Also reached when the debugger was disconnected, so the path is unmarked in both cases.
        JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(path)

        // stop and cellExecutionFinished run only for a process that is still connected.
        if (process.isConnected) {
          process.stop()
          readAction {
            JupyterCellExecutionManager.getInstance(project).cellExecutionFinished(jupyterFile)
          }
        }

        // Runs whether or not the process was still connected.
        process.executeAfterCell()
      }
    }

    private suspend fun executeAndWait(
      project: Project,
      jupyterFile: VirtualFile,
      output: OutputConsumer?,
      command: String,
      options: JupyterExecutionTask.Options
    ) {
      // A new waiter is built for every command.
      val executionTask = JupyterMessageResultWaiter(project, jupyterFile, command, output, null)
      executionTask.executeAndWait(options)
    }

    private fun replaceFirstEmptyLine(cell: JupyterPsiCell): String {
      // The PSI text is read inside a read action.
      val cellSource = ReadAction.compute<String, Throwable> { cell.getSource().text }
      val lines = StringUtil.splitByLinesKeepSeparators(cellSource)
      // Only the first line is checked. isBlank also matches a line made only of whitespace, such
      // as "  \n".
      if (lines.isNotEmpty() && lines[0].isBlank()) {
        lines[0] = DEBUG_PREFIX + lines[0]
      }
      // Lines keep their separators, so joining with an empty string gives back the text with only
      // the prefix added.
      return lines.joinToString("")
    }
  }
}
