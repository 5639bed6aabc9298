/*
 * Stops one specific server execution by calling it directly, without going through
 * JupyterServerService. The action is enabled only while that execution's state reports started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

internal class JupyterStopServerExecutionAction(private val execution: JupyterServerExecution) : JupyterStopManageActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    execution.stopServer()
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = execution.state.isStarted()
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
