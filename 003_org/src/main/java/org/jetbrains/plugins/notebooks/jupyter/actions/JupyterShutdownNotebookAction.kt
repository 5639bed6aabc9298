/*
 * An action that shuts down the Jupyter runtime for the selected files. update runs on a
 * background thread and shows the action only if at least one selected file has a session in the
 * runtime service. actionPerformed then clears the runtime for every selected file, not only those
 * with sessions. Each file is handled on its own pooled thread, and a failure is logged rather
 * than rethrown.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService

class JupyterShutdownNotebookAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Hidden by default, so a missing project, file list or session leaves the action off.
    e.presentation.isEnabledAndVisible = false
    val project = e.project ?: return
    val files = getVirtualFiles(e) ?: return
    for (it in files) {
      getSession(project, it) ?: continue

      e.presentation.isEnabledAndVisible = true
      return
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val files = getVirtualFiles(e) ?: return

    for (virtualFile in files) {
      ApplicationManager.getApplication().executeOnPooledThread {
        try {
          JupyterRuntimeService.getInstance(project).clearRuntime(virtualFile)
        }
        catch (ex: Exception) {
          LOG.warn("Failed to shutdown Jupyter notebook ${virtualFile.name}", ex)
        }
      }
    }
  }
}
