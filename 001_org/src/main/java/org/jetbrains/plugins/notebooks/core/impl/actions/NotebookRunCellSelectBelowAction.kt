package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunCellSelectBelowAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Calls runCellSelectBelow of the run-actions handler withRunActionsHandler finds, with the event.
    withRunActionsHandler(event) {
      runCellSelectBelow(event)
    }
  }
}
