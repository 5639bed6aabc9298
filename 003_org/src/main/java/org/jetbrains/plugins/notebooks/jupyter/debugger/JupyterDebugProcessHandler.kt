/*
 * Ends a Jupyter debug session when it is destroyed or detached. It finds the notebook of the
 * latest executed cell, interrupts the kernel if that notebook's session is under debug, reports
 * termination with exit code 0 and tells the session manager that debugging finished. It then
 * prints a disconnect message to the debug console.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import java.io.OutputStream
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager

internal class JupyterDebugProcessHandler(val project: Project, val session: XDebugSession) : ProcessHandler() {

  override fun destroyProcessImpl() {
    // Without a JupyterDebugProcess, no termination is reported and nothing is printed.
    val jupyterDebugProcess = session.debugProcess as? JupyterDebugProcess ?: return

    val (jupyterCell, _) = jupyterDebugProcess.latestExecutedCell ?: return

    ApplicationManager.getApplication().runReadAction(Runnable {
      // If the cell has no backing notebook file, termination and session cleanup are skipped, but
      // the disconnect message is still printed.
      val notebookFile = JupyterCellExecutionManager.getJupyterBackedVirtualFile(jupyterCell) ?: return@Runnable

      val sessionPath = JupyterCellExecutionManager.getSessionPath(notebookFile)
      if (JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)) {
        // The kernel is busy with debugged code: interrupt it instead of killing the kernel.
        try {
          JupyterCellExecutionManager.getInstance(project).interrupt(notebookFile)
        }
        catch (e: Exception) {
          // A failed interrupt stops the debug session; termination is still reported afterwards.
          JupyterDebugProcess.LOG.warn(e.message)
          session.stop()
        }
      }

      notifyProcessTerminated(0)
      JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(sessionPath)
    })

    jupyterDebugProcess.printToConsole(JupyterBundle.message("debugger.disconnected"), ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /**
   * Detaching does exactly what destroying does.
   */
  override fun detachProcessImpl() {
    destroyProcessImpl()
  }

  override fun detachIsDefault(): Boolean {
    return false
  }

  override fun getProcessInput(): OutputStream? = null
}
