/*
 * Toolbar action bound to one server execution given at construction: invoking it stops that
 * execution, and it is enabled only while that execution's state reports started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStopServerExecutionAction(private val execution: JupyterServerExecution) : JupyterStopManageActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    execution.stopServer()
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    presentation.isEnabled = execution.state.isStarted()
  }
}
