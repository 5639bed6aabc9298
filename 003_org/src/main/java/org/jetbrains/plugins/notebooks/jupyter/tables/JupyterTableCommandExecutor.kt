/*
 * Connects a table viewer to the Jupyter session of one backing notebook file. Commands are run by
 * the project's variables command executor for that file, and execution counts as available while
 * the runtime service holds a session for the file. Session-stop events from the project message
 * bus are relayed to every registered listener. The subscription is tied to the editor's
 * disposable. A null cell pointer makes output restoring do nothing and is passed on as is when
 * async output is reported.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import com.jetbrains.python.debugger.pydev.tables.TableCommandParameters
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.execution.JupyterRunningNotebookTracker
import org.jetbrains.plugins.notebooks.jupyter.notifyOutputChange
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSSessionListener
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

@Suppress("unused")
class JupyterTableCommandExecutor(
  private val project: Project,
  private val notebookVirtualFile: BackedNotebookVirtualFile,
  private val cellPointer: NotebookIntervalPointer?,
  private val editor: EditorImpl,
) : DSTableCommandExecutor {

  /**
   * Plain list with no duplicate check: adding a listener twice makes it notified twice, and each
   * remove drops only one entry.
   */
  private val sessionListeners = mutableListOf<DSSessionListener>()

  init {
    // Connecting with the editor's disposable ends the subscription when the editor is disposed.
    project.messageBus.connect(editor.disposable).subscribe(JupyterRunningNotebookTracker.Listener.TOPIC, object : JupyterRunningNotebookTracker.Listener {
      override fun sessionStarted(connParameters: JupyterConnectionParameters, path: String) = Unit

      // Neither the path nor the connection is compared with this executor's file, so any session
      // stop notifies all listeners.
      override fun sessionStopped(connParameters: JupyterConnectionParameters, path: String) {
        sessionListeners.forEach { it.sessionStopped() }
      }
    })
  }

  override fun getDataAccessorClass(): Class<*> = JupyterTableCommandExecutor::class.java

  override fun isDisplaySupported(): Boolean = true

  /**
   * Only the text, the notebook file and the output type are passed on; the command type and
   * parameters do not affect execution.
   */
  override fun executeCommand(commandText: String, commandType: TableCommandType, outputType: CommandOutputType, commandParameters: TableCommandParameters?): String =
    JupyterVarsCommandExecutor.getInstance(project).executeCommands(commandText, notebookVirtualFile, outputType)

  override fun isExecutionAvailable(): Boolean =
    when {
      // Checked first so the runtime service is not requested from a disposed project.
      project.isDisposed -> false
      else -> JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile) != null
    }

  override fun notifyAsyncOutputLoaded() {
    JupyterCellExecutionManager.getInstance(project).notifyAsyncOutputLoaded(cellPointer, notebookVirtualFile)
  }

  override fun addSessionListener(listener: DSSessionListener) {
    sessionListeners.add(listener)
  }

  override fun removeSessionListener(listener: DSSessionListener) {
    sessionListeners.remove(listener)
  }

  override fun restoreOutputWithoutTruncatedData() {
    // With no cell pointer there is no cell to refresh, so nothing happens.
    cellPointer?.let { notifyOutputChange(editor, it) }
  }
}
