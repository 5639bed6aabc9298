/*
 * Moves the caret and scroll position to the place cellAboveCaretPosition gives for the event's
 * cell; does nothing when no cell is found.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterSelectCellAboveAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    val cell = event.jupyterCell ?: return
    setCaretAndScrollPosition(cell, event, ::cellAboveCaretPosition)
  }
}
