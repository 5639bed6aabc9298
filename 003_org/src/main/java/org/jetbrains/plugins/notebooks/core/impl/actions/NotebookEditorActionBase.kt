/*
 * Base for notebook editor actions whose enabled state is computed on a background thread. update
 * disables the action for any file in notebook viewer mode. Otherwise it enables the action only
 * when a notebook editor can be found in the event's data context. It changes enablement only and
 * never hides the action, so subclasses inherit this rule and implement only what the action does.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleUtil
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction

abstract class NotebookEditorActionBase : DumbAwareAction(), JupyterEditorAction {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(event: AnActionEvent) {
    val file = getVirtualFile(event)
    if (file != null && JupyterConsoleUtil.isNotebookViewerMode(file)) {
      event.presentation.isEnabled = false
    }
    else {
      event.presentation.isEnabled = getNotebookEditor(event.dataContext) != null
    }
  }
}
