/*
 * Forwards the event to runAllAbove on the run-actions handler of the notebook file's language, if
 * it has one.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookRunAllAboveAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    withRunActionsHandler(event) {
      runAllAbove(event)
    }
  }
}
