package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.project.Project
import com.intellij.notification.NotificationType
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugProcess
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.server.ui.JUPYTER_NOTIFICATION_GROUP

/**
 * The debugger side of a cell's debug session: the kernel's pydevd (through the helpers' pydev_jupyter_utils) connects
 * to it; it keeps the cell last run under the debugger.
 */
class JupyterDebugProcess(session: XDebugSession) : XDebugProcess(session) {
  @Volatile
  var isConnected: Boolean = false

  @Volatile
  private var latestExecutedCell: JupyterCell? = null

  fun setLatestExecutedCell(cell: JupyterCell) {
    latestExecutedCell = cell
  }

  fun cellExecutionFinished(cell: JupyterCell) {
    if (latestExecutedCell == cell) latestExecutedCell = null
  }

  companion object {
    /** Attaches the kernel's pydevd to the debug session listening on the port. */
    fun attachCommand(port: Int): String = "import pydev_jupyter_utils\npydev_jupyter_utils.attach_to_debugger($port)\n"

    /** The id the debugger names the next cell's frames by. */
    fun setLatestCellIdCommand(cellId: Int): String = "import pydev_jupyter_utils\npydev_jupyter_utils.set_latest_cell_id('$cellId')\n"

    /** Turns tracing on and drops the ids of cells the notebook no longer has. */
    fun enableTracingCommand(project: Project, notebookFile: NotebookVirtualFile): String {
      val validCellIds = JupyterDebugCellIdManager.getInstance(project).getValidCellIds(notebookFile)
      return "import pydev_jupyter_utils\npydev_jupyter_utils.enable_tracing()\n" +
             "pydev_jupyter_utils.remove_invalid_ids([${validCellIds.joinToString("") { "'$it', " }}])\n"
    }

    /** Tells that a cell's text changed while it was debugged, so its frames no longer match it. */
    fun showCellEditedDuringSession(project: Project) {
      JUPYTER_NOTIFICATION_GROUP.createNotification(JupyterBundle.message("Jupyter.debugger.cell.changed.error"), NotificationType.ERROR)
        .notify(project)
    }

    fun disableTracingCommand(): String = "import pydev_jupyter_utils\npydev_jupyter_utils.disable_tracing()\n"
  }
}
