/*
 * Interrupts the Jupyter kernel that runs the current notebook. update enables the action only
 * while that session's kernel reports BUSY. actionPerformed sends the interrupt on a pooled
 * thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

class JupyterInterruptKernelAction : AnAction() {
  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    // This is false when there is no project, file or session, or when the kernel is in any state
    // other than BUSY.
    presentation.isEnabled =
      getSession(e)?.kernelClient?.executionState == JupyterStatusMessage.JupyterExecutionState.BUSY
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The session is looked up again here because it may have closed since update ran.
    val session = getSession(e) ?: return

    // The interrupt call runs on a pooled thread, so the thread that invoked the action does not
    // wait for it.
    ApplicationManager.getApplication().executeOnPooledThread {
      session.kernelClient.interrupt()
    }
  }

  /**
   * Returns null when the event carries no project or file; otherwise it returns whatever the
   * runtime service holds for that file.
   */
  private fun getSession(e: AnActionEvent): JupyterNotebookSession? {
    val project = e.project ?: return null
    val virtualFile = e.getVirtualFile() ?: return null
    return JupyterRuntimeService.getInstance(project).getSession(virtualFile)
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterInterruptKernelAction::class.java)
  }
}
