/*
 * Toolbar action that restarts the kernel of the notebook the event refers to. update enables it
 * only when the runtime service has a session for the event's virtual file. actionPerformed first
 * removes that notebook's tab from the variables tool window, then looks the session up again and
 * restarts its kernel client.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager

class JupyterRestartKernelAction : AnAction(JupyterBundle.message("Jupyter.action.restart.kernel.text"), null, AllIcons.Actions.Restart) {

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = getSession(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Without a Jupyter file the action stops here, so neither the variables tab nor the kernel is
    // touched.
    val jupyterVirtualFile = e.dataContext.getJupyterVirtualFile() ?: return
    JupyterVarsToolWindowManager.getInstance(project).removeVariablesTab(jupyterVirtualFile)
    // The restart runs on a pooled thread, so the action returns without waiting for the kernel;
    // with no session only the tab is removed.
    getSession(e)?.let { ApplicationManager.getApplication().executeOnPooledThread { it.kernelClient.restart() } }
  }

  private fun getSession(e: AnActionEvent): JupyterNotebookSession? {
    val project = e.project ?: return null
    val virtualFile : VirtualFile = e.getVirtualFile() ?: return null
    return JupyterRuntimeService.getInstance(project).getSession(virtualFile)
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterRestartKernelAction::class.java)
  }

}
