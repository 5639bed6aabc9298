/*
 * Asks the notebook language's cell-edit handler to move the caret's cell up, passing it the
 * action's template text.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookMoveCellUpAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    withCellEditActionsHandler(event) {
      moveCellUp(event, it, templateText)
    }
  }
}
