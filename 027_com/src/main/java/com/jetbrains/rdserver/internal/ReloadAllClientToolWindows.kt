/*
 * Publishes a tool-windows-changed event synchronously on the current project's message bus; when
 * the action event has no project it does nothing.
 */
package com.jetbrains.rdserver.internal

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelListener

internal class ReloadAllClientToolWindows : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    project.messageBus.syncPublisher(ToolWindowViewModelListener.TOPIC).toolWindowsChanged()
  }
}
