package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunCellAction private constructor() : NotebookEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    // Hands runCell the event plus the value withRunActionsHandler supplies.
    withRunActionsHandler(event) {
      runCell(event, it)
    }
  }
}
