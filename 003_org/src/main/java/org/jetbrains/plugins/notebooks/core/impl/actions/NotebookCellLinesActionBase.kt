/*
 * Base for notebook actions that need an editor and its cell lines. update enables the action only
 * when the data context yields an editor that NotebookCellLines supports. actionPerformed first
 * checks the editing permission, then finds the editor again and passes it, with its cell lines,
 * to the abstract overload that subclasses implement.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.impl.EditorImpl

abstract class NotebookCellLinesActionBase :
  DumbAwareAction(),
  JupyterEditorAction {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    // takeIf turns an editor without cell-line support into null, which disables the action.
    val editor = event.dataContext.getAnyEditor()?.takeIf(NotebookCellLines::hasSupport)
    event.presentation.isEnabled = editor != null
  }

  /** Actions that modify the source code are only performed when editing is allowed. */
  open fun isModifyingSourceCode(): Boolean = true

  abstract fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines)

  override fun actionPerformed(event: AnActionEvent) {
    // Every action counts as modifying unless it overrides isModifyingSourceCode, so it stops here
    // when editing is not allowed.
    if (isModifyingSourceCode() && !event.isEditingAllowed()) {
      return
    }

    // The editor is looked up again from the data context; hasSupport is checked only in update.
    val anyEditor = event.dataContext.getAnyEditor() ?: return
    val cellLines = NotebookCellLines.get(anyEditor)
    actionPerformed(event, anyEditor, cellLines)
  }
}
