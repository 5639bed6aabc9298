/*
 * Debugs a single Jupyter code cell. actionPerformed checks its preconditions in turn: a project,
 * a cell and its file, a Python notebook, a code cell, no debugger already running, and a local
 * server. It then re-indexes cell ids for the notebook, marks the cell's session path as debugging
 * and asks JupyterDebugRunner to create a session, passing executeCell as the callback.
 * executeCell records the cell on the JupyterDebugProcess and then runs a chain of asynchronous
 * steps on the session manager's executor. JupyterDebugCellIdManager is shared, so cell ids
 * computed here match the ones indexed beforehand.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import java.lang.invoke.MethodHandles
import java.util.concurrent.CompletableFuture
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase
import org.jetbrains.plugins.notebooks.jupyter.actions.getCellType
import org.jetbrains.plugins.notebooks.jupyter.actions.getJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.actions.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.showRemoteDebuggerWarning
import org.jetbrains.plugins.notebooks.jupyter.actions.showWarningIfUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWrongNotebookLanguageException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterDebugAction : JupyterEditorActionBase("Debug Cell", "Debug Cell", AllIcons.Actions.StartDebugger) {
    init {
        templatePresentation.text = "Debug Cell"
    }

    override fun actionPerformed(event: AnActionEvent) {
        // A missing project, cell or virtual file ends the action without any message.
        val project = event.project ?: return
        val jupyterCell = event.getJupyterCell() ?: return
        val jupyterVirtualFile = jupyterCell.getVirtualFile() ?: return
        // Only non-Python notebooks get a reported error; other early exits are silent or show
        // their own warning.
        if (!jupyterVirtualFile.isPythonNotebook) {
            JupyterErrorReporter.displayAndLogError(JupyterWrongNotebookLanguageException(jupyterVirtualFile))
            return
        }
        // Markdown and other non-code cells are ignored silently.
        if (event.getCellType() != JupyterCellType.CODE) return

        // A true result means the action must not continue.
        if (showWarningIfUnderDebugger(project, jupyterCell)) return

        // Debugging against remote server settings is refused with a warning.
        if (isRemoteJupyterServerSettings(project, jupyterVirtualFile)) {
            showRemoteDebuggerWarning(project)
            return
        }

        val jupyterDocument = jupyterVirtualFile.originalFile.getDocumentByOriginalVirtualFile() ?: return

        // Rebuilds the id-to-position maps for this notebook from the current cell texts and
        // records this cell as the fallback position before any debug session starts.
        JupyterDebugCellIdManager.getInstance(project).updatePositions(project, jupyterVirtualFile, jupyterDocument, jupyterCell)
        try {
            val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
            JupyterDebugSessionManager.getInstance(project).debugInSessionStarted(sessionPath)

            JupyterDebugRunner.createDebugSession(project, jupyterCell, ::executeCell)
        }
        catch (e: JupyterExecutionException) {
            JupyterErrorReporter.displayAndLogError(e)
        }
        catch (e: Exception) {
            LOG.error(e)
        }
    }

    companion object {
        val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

        internal fun executeCell(project: Project, jupyterCell: JupyterCell, debugSession: XDebugSession, afterCellExecuted: () -> Unit = {}) {
            // If the session's process is not a JupyterDebugProcess, nothing is executed.
            val debugProcess = debugSession.debugProcess as? JupyterDebugProcess ?: return
            debugProcess.latestExecutedCell = jupyterCell
            // The id is the hash of the cell text, the same value updatePositions indexed, so
            // lookups succeed while the text is unchanged.
            val cellId = JupyterDebugCellIdManager.getInstance(project).generateCellId(jupyterCell)
            val edtExecutor = JupyterDebugSessionManager.getInstance(project).executorService
            val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
            val jupyterVirtualFile = (jupyterCell.containingFile.virtualFile as? JupyterVirtualFile) ?: return

            // The supplier runs on edtExecutor, and each thenApply stage receives the previous
            // stage's result in order. The consumer runs last with afterCellExecuted, which
            // defaults to a no-op. If any stage throws, the later stages are skipped.
            CompletableFuture.supplyAsync(ExecuteCellSupplier(project, jupyterCell, cellId), edtExecutor)
                .thenApply(ExecuteCellStep2(project, jupyterCell, jupyterVirtualFile))
                .thenApply(ExecuteCellStep3(project, jupyterCell))
                .thenApply(ExecuteCellStep4(debugProcess, project, jupyterCell))
                .thenAccept(ExecuteCellConsumer(project, sessionPath, debugProcess, jupyterCell, afterCellExecuted))
        }
    }
}
