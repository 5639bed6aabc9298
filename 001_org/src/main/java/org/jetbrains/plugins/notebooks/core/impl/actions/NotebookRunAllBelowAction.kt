package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunAllBelowAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Hands runAllBelow the event plus the value withRunActionsHandler supplies.
    withRunActionsHandler(event) {
      runAllBelow(event, it)
    }
  }
}
