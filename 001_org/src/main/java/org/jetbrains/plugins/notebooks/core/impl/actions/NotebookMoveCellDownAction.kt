/*
 * Asks the notebook language's cell-edit handler to move the caret's cell down. Without a cell or
 * a handler, nothing happens.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class NotebookMoveCellDownAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    withCellEditActionsHandler(event) {
      moveCellDown(event, it, templateText)
    }
  }
}
