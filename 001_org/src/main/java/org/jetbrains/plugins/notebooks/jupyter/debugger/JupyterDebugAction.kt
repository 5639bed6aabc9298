/*
 * Runs a Jupyter code cell under the debugger. actionPerformed saves documents and stops for
 * non-code cells, when showWarningIfUnderDebugger returns true, or for remote server settings.
 * Otherwise it updates cell positions, marks the session path as debugging and asks
 * JupyterDebugRunner for a debug session whose connection callback calls executeCell. executeCell
 * then sends four requests in order on the session manager's executor: set the latest cell id,
 * enable tracing, run the cell text, and disable tracing if still connected. Only after all four
 * does it mark the debug run finished.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.xdebugger.XDebugSession
import java.lang.invoke.MethodHandles
import java.util.concurrent.CompletableFuture
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase
import org.jetbrains.plugins.notebooks.jupyter.actions.getCellType
import org.jetbrains.plugins.notebooks.jupyter.actions.getJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.actions.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.showRemoteDebuggerWarning
import org.jetbrains.plugins.notebooks.jupyter.actions.showWarningIfUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterDebugAction private constructor() : JupyterEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Writes unsaved editor changes to disk before the debug run begins.
    FileDocumentManager.getInstance().saveAllDocuments()

    val project = event.project ?: return

    if (project.isDisposed) return

    val jupyterCell: JupyterCell = event.getJupyterCell() ?: return
    val virtualFile = jupyterCell.getVirtualFile() ?: return

    // Only code cells can be debugged; markdown or raw cells end the action silently.
    if (event.getCellType() != JupyterCellType.CODE) {
      return
    }

    if (showWarningIfUnderDebugger(project, jupyterCell)) return
    if (isRemoteJupyterServerSettings(project, virtualFile)) {
      showRemoteDebuggerWarning(project)
      return
    }

    // Updates debug cell positions before a cell id is generated for this run in executeCell.
    JupyterDebugCellIdManager.getInstance(project).updatePositions(project, virtualFile, jupyterCell)

    try {
      val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
      // Pairs with debugInSessionFinished in executeCell's last stage.
      JupyterDebugSessionManager.getInstance(project).debugInSessionStarted(sessionPath)
      // The cell is not run here; it runs only once the debugger connects and calls this notifier.
      JupyterDebugRunner.createDebugSession(project, jupyterCell, object : DebugConnectionNotifier {
        override fun executeAfterConnection(
          project: Project, jupyterCell: JupyterCell, debugSession: XDebugSession, consumer: OutputConsumer?
        ) {
          executeCell(project, jupyterCell, debugSession, consumer)
        }
      })
    }
    catch (e: JupyterExecutionException) {
      JupyterErrorReporter.displayAndLogError(project, e)
    }
    catch (e: Exception) {
      LOG.error(e)
    }
  }

  companion object {
    private const val DEBUG_PREFIX = "# pydev_debug_cell"
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    internal fun executeCell(project: Project,
                             jupyterCell: JupyterCell,
                             debugSession: XDebugSession,
                             output: OutputConsumer?) {

      val debugProcess = debugSession.debugProcess
      // Sessions whose process is not a JupyterDebugProcess are ignored without running the cell.
      if (debugProcess !is JupyterDebugProcess) return

      debugProcess.setLatestExecutedCell(jupyterCell)

      // This id is sent to the kernel by the first request below.
      val cellId = JupyterDebugCellIdManager.getInstance(project).generateCellId(jupyterCell)
      val executionService = JupyterDebugSessionManager.getInstance(project).executorService
      val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
      val jupyterFile = jupyterCell.containingFile.virtualFile as? NotebookVirtualFile ?: return

      // Each stage starts only after the previous request completes, so the id is set and tracing
      // is on before the cell's code runs. An exception in one stage skips every later stage,
      // including the finish step.
      CompletableFuture.supplyAsync({
                                      val messageResultWaiter = JupyterMessageResultWaiter(
                                        project,
                                        jupyterCell,
                                        JupyterDebugProcess.setLatestCellIdCommand(cellId),
                                        output
                                      )

                                      messageResultWaiter.executeAndWait()
                                    }, executionService)
        .thenApply {
          val enableTracingCommand = JupyterDebugProcess.enableTracingCommand(project, jupyterFile)
          val messageResultWaiter = JupyterMessageResultWaiter(
            project,
            jupyterCell,
            enableTracingCommand,
            output
          )

          messageResultWaiter.executeAndWait()
        }
        .thenApply {
          val prefixedCell = replaceFirstEmptyLine(jupyterCell)
          val messageResultWaiter = JupyterMessageResultWaiter(project, jupyterCell, prefixedCell, output)
          // The cell itself runs with propagateError = false, unlike the three command requests
          // around it.
          messageResultWaiter.executeAndWait(propagateError = false)
        }
        .thenApply {
          // Tracing is turned off only while the debug process still reports a connection.
          if (debugProcess.isConnected) {
            val messageResultWaiter = JupyterMessageResultWaiter(
              project,
              jupyterCell,
              JupyterDebugProcess.disableTracingCommand(),
              output
            )
            messageResultWaiter.executeAndWait()
          }
        }
        .thenAccept {
          JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(sessionPath)
          // Tells the debug process that this cell's run is over, after the session manager has
          // been told.
          debugProcess.cellExecutionFinished(jupyterCell)
        }
    }

    // Prefixes a blank first line (separators kept) with the debug marker
    private fun replaceFirstEmptyLine(cell: JupyterCell): String {
      // This runs on the executor thread, so the PSI text must be read inside a read action.
      val cellText = ReadAction.compute<String, Throwable> { cell.text }

      // Example: "\n  x = 1\n" splits to ["\n", "  x = 1\n"], the blank first entry gets the
      // marker, and the join yields "# pydev_debug_cell\n  x = 1\n". A cell that starts with "x =
      // 1" is sent unchanged.
      val lines = StringUtil.splitByLinesKeepSeparators(cellText)
      // The isNotEmpty check guards the index when splitting yields no lines.
      if (lines.isNotEmpty() && lines[0].isBlank()) {
        lines[0] = DEBUG_PREFIX + lines[0]
      }

      return lines.joinToString("")
    }
  }
}
