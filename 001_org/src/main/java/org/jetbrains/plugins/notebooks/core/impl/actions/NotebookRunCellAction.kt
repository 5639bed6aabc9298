package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunCellAction private constructor() : NotebookEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    // Calls runCell of the run-actions handler withRunActionsHandler finds, with the event.
    withRunActionsHandler(event) {
      runCell(event)
    }
  }
}
