package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunCellSelectBelowAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Hands runCellSelectBelow the event plus the value withRunActionsHandler supplies.
    withRunActionsHandler(event) {
      runCellSelectBelow(event, it)
    }
  }
}
