package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunAllBelowAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Calls runAllBelow of the run-actions handler withRunActionsHandler finds, with the event.
    withRunActionsHandler(event) {
      runAllBelow(event)
    }
  }
}
