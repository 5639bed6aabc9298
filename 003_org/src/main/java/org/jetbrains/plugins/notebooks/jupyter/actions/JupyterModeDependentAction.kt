package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.currentMode

/**
 * One action that is the editor's own [editModeAction] in edit mode and the notebook's [commandModeAction] (on whole cells) in
 * command mode; without the action of the current mode it is disabled.
 */
abstract class JupyterModeDependentAction(private val editModeAction: AnAction?, private val commandModeAction: AnAction?) : AnAction() {
  private val currentAction: AnAction?
    get() = if (currentMode() == NotebookEditorMode.COMMAND) commandModeAction else editModeAction

  override fun getActionUpdateThread(): ActionUpdateThread = currentAction?.actionUpdateThread ?: ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val action = currentAction
    if (action == null) e.presentation.isEnabled = false
    else action.update(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    currentAction?.actionPerformed(e)
  }
}

/** The action registered under the class's short name (the id of the notebook actions). */
fun <T : AnAction> getAction(actionClass: Class<T>): T = actionClass.cast(ActionManager.getInstance().getAction(actionClass.simpleName))
