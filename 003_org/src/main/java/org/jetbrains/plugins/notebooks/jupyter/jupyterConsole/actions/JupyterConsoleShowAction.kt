/*
 * Opens the Jupyter console for the notebook in the current context. update enables the action
 * only when that notebook has no console view yet and the runtime service reports a session for
 * the event's virtual file. actionPerformed asks JupyterConsoleService to show the console content
 * for the notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getNotebookFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService

class JupyterConsoleShowAction private constructor() : DumbAwareAction(JupyterBundle.message("action.open.JupyterConsole.text")) {
  /**
   * The console service is looked up once, when the action is constructed, and reused by update
   * and actionPerformed.
   */
  private val service = service<JupyterConsoleService>()

  /**
   * Only the enabled state is changed, never visibility. A missing project or virtual file
   * disables the action.
   */
  override fun update(event: AnActionEvent) {
    val consoleView = service.getConsoleView(event.getNotebookFile())
    val project = event.project
    if (project == null) {
      event.presentation.isEnabled = false
      return
    }
    val vf = event.getData(CommonDataKeys.VIRTUAL_FILE)
    if (vf == null) {
      event.presentation.isEnabled = false
      return
    }
    // For example, a notebook with a running session and no console enables the action. Once its
    // console view exists, the action is disabled.
    event.presentation.isEnabled = consoleView == null && JupyterRuntimeService.getInstance(project).getSession(vf) != null
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(event: AnActionEvent) {
    val project = event.project ?: return
    val file = event.getNotebookFile() ?: return
    service.showConsoleViewContent(project, file)
  }
}
