/*
 * An action on a remote Jupyter virtual file that refreshes its server connection. update shows
 * the action only when the file is a JupyterRemoteVirtualFile whose remote path is an authority.
 * actionPerformed takes that authority, looks up the stored connection settings for it, and
 * removes and then re-adds the same settings entry.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.DumbAware
import org.jetbrains.plugins.notebooks.jupyter.JupyterRemoteBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile

class ReconnectToRemoteJupyterAction : AnAction(JupyterRemoteBundle.messagePointer("Jupyter.remote.reconnect")), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // The hard cast relies on update having enabled the action only for remote files.
    val file = e.getData(LangDataKeys.VIRTUAL_FILE) as JupyterRemoteVirtualFile
    val serverSettings = JupyterConnectionParametersSettings
    val urlString = file.remotePath.authority
    // If no settings are stored for this authority, the action does nothing.
    serverSettings.getConnectionSettingsForAuthority(urlString)?.let { data ->
      serverSettings.removeRemoteServer(data)
      serverSettings.addRemoteServer(data)
    }
  }

  override fun update(e: AnActionEvent) {
    val file = e.getData(LangDataKeys.VIRTUAL_FILE) as? JupyterRemoteVirtualFile
    if (file == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    e.presentation.isEnabledAndVisible = file.remotePath.isAuthority
  }
}
