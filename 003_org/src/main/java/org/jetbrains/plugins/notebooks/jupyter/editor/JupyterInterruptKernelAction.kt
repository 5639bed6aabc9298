/*
 * Interrupts a running Jupyter kernel from the editor or the project view popup. Both update and
 * actionPerformed resolve the session through the same lookup, from the event's project and file.
 * The action is enabled only while that session's kernel reports BUSY, and the interrupt itself
 * runs on a pooled thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

class JupyterInterruptKernelAction : AnAction() {
  companion object {
    private val LOG = Logger.getInstance(JupyterInterruptKernelAction::class.java)
  }

  /**
   * With BGT, update runs off the UI thread, so the session lookup there does not block the UI.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val session = getSession(e)
    val executionState = session?.kernelClient?.executionState

    // A missing project, file, session or kernel client gives a null state, which is not BUSY, so
    // the action is disabled.
    presentation.isEnabled = executionState == JupyterStatusMessage.JupyterExecutionState.BUSY

    // In the project view popup, show the action only while the kernel is busy
    if (e.place == ActionPlaces.PROJECT_VIEW_POPUP) {
      e.presentation.isVisible = e.presentation.isEnabled
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val session = getSession(e)
    // Any exception from interrupt is caught and logged only at debug level, so a failed interrupt
    // shows nothing to the user.
    session?.let { ApplicationManager.getApplication().executeOnPooledThread { try { it.kernelClient.interrupt() } catch (ex: Exception) { LOG.debug("Failed to interrupt Jupyter kernel", ex) } } }
  }

  /**
   * Returns null when the event has no project or no file.
   */
  private fun getSession(e: AnActionEvent) = e.project?.let { getVirtualFile(e)?.let { file -> JupyterRuntimeService.getInstance(it).getSession(file) } }
}
