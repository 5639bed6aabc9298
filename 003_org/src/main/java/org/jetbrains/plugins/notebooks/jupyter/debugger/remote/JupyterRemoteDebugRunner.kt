/*
 * Starts a notebook debug session for a Jupyter cell whose kernel runs remotely.
 * createDebugSession launches a coroutine that gets or creates the kernel session for the cell's
 * notebook. It then opens a debugger tab at once, without waiting for that coroutine. The debug
 * process made by the starter receives the pending future together with the cell, its pointer and
 * a new console. Callers reach the runner as one shared instance from getInstance rather than
 * through the run-configuration path.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.python.console.PyDebugConsoleBuilder
import icons.JupyterCoreIcons
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.debugger.DebugConnectionNotifier
import org.jetbrains.plugins.notebooks.jupyter.debugger.OutputConsumer
import org.jetbrains.plugins.notebooks.jupyter.debugger.common.NotebookDebugRunner
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

class JupyterRemoteDebugRunner : NotebookDebugRunner {
  /**
   * Fixed to DoNothing, whatever notifier the caller passes to createDebugSession.
   */
  override val connectionNotifier: DebugConnectionNotifier.DoNothing = DebugConnectionNotifier.DoNothing

  override fun createDebugSession(
    project: Project,
    cell: JupyterPsiCell,
    cellPointer: NotebookIntervalPointer,
    connectionNotifier: DebugConnectionNotifier,
    output: OutputConsumer?,
    afterCellExecuted: () -> Unit
  ): XDebugSession {
    val psiFile = cell.containingFile
    // Runs in the project-scoped NotebookDisposable scope and reads the virtual file under a read
    // action; the future lets the debug process wait for the kernel session later.
    val future = NotebookDisposable.forProject(project).async(CoroutineName("Jupyter executor for " + psiFile.name)) {
      JupyterRuntimeService.getInstance(project).getOrCreateSession(BackedNotebookVirtualFile(readAction { psiFile.virtualFile }))
    }.asCompletableFuture()
    val debugSession = XDebuggerManager.getInstance(project)
      .startSessionAndShowTab(psiFile.name, JupyterCoreIcons.JupyterNotebook, null, false, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess {
          // Each started process gets its own new console view.
          val debugConsoleView = PyDebugConsoleBuilder(project, null).console
          return JupyterRemoteDebugProcess(session, future, cell, cellPointer, debugConsoleView)
        }
      })
    return debugSession
  }

  override fun getRunnerId(): String = "JupyterRemoteDebugRunner"

  /**
   * Declines every executor and profile, so sessions only come from createDebugSession.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean = false

  override fun execute(environment: ExecutionEnvironment) {

  }

  companion object {
    /**
     * getInstance always returns this one object, which PythonJupyterRemoteDebugRunner also hands
     * out.
     */
    private val instance = JupyterRemoteDebugRunner()

    fun getInstance(): JupyterRemoteDebugRunner = instance
  }
}
