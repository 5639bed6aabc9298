/*
 * An action that asks the project's JupyterRemoteNodeReloadService to reload the selected remote
 * tree nodes. update enables it only when every selected navigatable is a JupyterRemoteNode, and
 * actionPerformed filters the selection down to those nodes and passes them on.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterRemoteNode
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterRemoteNodeReloadService

class ReloadFileFromServerAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val selectedFiles = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY) ?: return
    val remoteNodes = selectedFiles.filterIsInstance<JupyterRemoteNode>()
    val project = e.project ?: return
    project.service<JupyterRemoteNodeReloadService>().reloadNodes(remoteNodes)
  }

  override fun update(e: AnActionEvent) {
    // With no navigatable array, the presentation is left as it was. An empty array passes all and
    // shows the action.
    val selectedFiles = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY) ?: return
    e.presentation.isEnabledAndVisible = selectedFiles.all {it is JupyterRemoteNode}
  }
}
