package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.onOutputCleared
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterExecuteResultOutput
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.getTableDataType
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.hasOutputInCurrentSession
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.tryLoadTableDataFromRuntime
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerConcurrentMap

val JupyterMessage.status: JupyterExecutionStatus
  get() {
    // The "status" field must be present; it is compared in upper case.
    val statusString = messageContent.get("status").asText().uppercase()
    return when {
      // Any value starting with "abort", such as "aborted", maps to ABORTED. Other values must
      // match a constant name exactly, or valueOf throws.
      statusString.startsWith("ABORT") -> JupyterExecutionStatus.ABORTED
      else -> JupyterExecutionStatus.valueOf(statusString)
    }
  }

/**
 * Null only when the field is absent; a JSON null gives 0 through Jackson's asInt().
 */
val JupyterMessage.executionCount: Int?
  get() = messageContent.get("execution_count")?.asInt()

fun getCellOutputsTextToCopy(notebookVirtualFile: VirtualFile, cellIndex: Int): String? {
  val cell = notebookVirtualFile.getNotebook().cells[cellIndex]
  // Null when the cell has no outputs. Outputs without copy text are skipped, and the rest are
  // joined by newlines.
  return cell.outputs?.outputs?.mapNotNull { it.textForCopy }?.joinToString("\n")
}

fun clearOutput(project: Project, notebookFile: VirtualFile, index: Int, setExecuting: Boolean) {
  val notebook = notebookFile.getNotebook()
  notebook.cells[index].run {
    executionCount = null
    outputs = null
    executing = setExecuting
    executionStartTime = null
    // A cell marked executing keeps its inlay progress status.
    if (!setExecuting) {
      project.service<JupyterInlayProgressStatusManager>().clearStatusForCell(project, notebookFile, index)
    }
  }
  notebookFile.onOutputCleared(project, index)
}

private inline fun updateCell(
  task: JupyterExecutionTask,
  taskId: Int,
  message: JupyterMessage,
  lastTaskIdForCell: NotebookIntervalPointerConcurrentMap<Int>,
  crossinline doUpdate: (JupyterExecutionTask, NotebookIntervalPointer, JupyterMessage, Project, Boolean) -> Unit,
) {
  // doUpdate runs under a write action, only for a valid task with a project. isLastTaskForCell is
  // false when a newer task id is recorded for the cell.
  WriteAction.run<Throwable> {
    val project = task.project
    // Throws before the validity check, so even an invalid task without a cell pointer fails.
    val cellPointer = requireNotNull(task.options.cellPointer) { "Jupyter task without cell couldn't update output" }

    if (task.isValid && project != null) {
      val lastTaskId = lastTaskIdForCell.get(cellPointer)
      val isLastTaskForCell = lastTaskId == taskId
      doUpdate(task, cellPointer, message, project, isLastTaskForCell)
    }
  }
}

/**
 * Only for tasks that request clean output.
 */
internal fun clearOutputIfNecessary(task: JupyterExecutionTask) {
  if (!task.options.cleanOutput) return

  ReadAction.run<Throwable> {
    val project: Project = task.project ?: return@run
    val cellPointer: NotebookIntervalPointer = task.options.cellPointer ?: return@run
    // Returns silently when the project, pointer or its cell is gone.
    val cellIndex: Int = cellPointer.get()?.ordinal ?: return@run
    // setExecuting = true, so the cell shows as running and its status is kept.
    clearOutput(project, task.notebookVirtualFile, cellIndex, true)
  }
}

/**
 * True only when the last output has a "data" object whose table type is recognised and the
 * runtime table load succeeds.
 */
internal fun hasAsyncOutput(project: Project, task: JupyterExecutionTask, jupyterCell: JupyterCell): Boolean {
  val cell = task.options.cellPointer ?: return false
  val outputs = jupyterCell.outputs?.outputs ?: return false
  val lastOutput = outputs.lastOrNull() ?: return false
  val images = lastOutput.json.get("data") as? ObjectNode ?: return false
  val lastExecuteExecutionCount = (lastOutput as? JupyterExecuteResultOutput)?.executionCount
  val hasOutputInCurrentSession = hasOutputInCurrentSession(project, task.virtualFileForSession, cell)

  val isAsyncStartedTableOutput =
    (getTableDataType(images, hasOutputInCurrentSession) != null) &&
    tryLoadTableDataFromRuntime(lastExecuteExecutionCount, hasOutputInCurrentSession)

  return isAsyncStartedTableOutput
}
