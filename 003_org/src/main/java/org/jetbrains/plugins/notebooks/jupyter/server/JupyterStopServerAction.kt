/*
 * Stops the managed server of whatever configuration the action event carries. When the event
 * yields no configuration, the action is disabled and does nothing.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterManagedServerConfiguration

/**
 * An action which stops the jupyter server.
 *
 * @see JupyterServerService
 */
internal class JupyterStopServerAction : JupyterStopManageActionBase() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    e.getJupyterManagedServerConfiguration()?.let {
      val project = it.module.project
      JupyterServerService.getInstance(project).stopManagedServer(it)
    }
  }

  override fun update(e: AnActionEvent) {
    // Enabled only when the event yields a configuration whose server is started; a missing
    // configuration falls through to false.
    e.presentation.isEnabled = e.getJupyterManagedServerConfiguration()?.let {
      isJupyterServerStarted(it)
    } ?: false
  }
}
