/*
 * Shared base for Jupyter editor actions: update enables an action only when the event provides
 * both a JupyterFile PSI file and an editor, and disables it otherwise.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile

abstract class JupyterEditorActionBase : AnAction(), JupyterEditorAction {
  override fun update(event: AnActionEvent) {
    val presentation = event.presentation
    presentation.isEnabled = event.getData(CommonDataKeys.PSI_FILE) is JupyterFile && event.getData(CommonDataKeys.EDITOR) != null
  }
}
