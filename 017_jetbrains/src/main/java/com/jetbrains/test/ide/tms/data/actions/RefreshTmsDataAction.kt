/*
 * Toolbar action that reloads TMS data for the connection settings found in the data context,
 * handing the work to a background task. Its update runs on a background thread and enables the
 * action only for an active connection, naming that connection's project in the text.
 */
package com.jetbrains.test.ide.tms.data.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.data.tasks.reloadTmsDataInBackgroundTask
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

internal class RefreshTmsDataAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val connectionSettings: UnifiedTmsConnectionSettings? = e.dataContext.getData(TmsDataKeys.TMS_CONNECTION_SETTINGS)
    e.presentation.apply {
      icon = AllIcons.Actions.Refresh
      when (connectionSettings) {
        // Without settings in the context the action stays disabled and keeps its default text.
        null -> isEnabled = false
        else -> {
          isEnabled = connectionSettings.isActive
          text = TmsBundle.message("action.RefreshTmsDataAction.reload.text", connectionSettings.projectName)
        }
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val connectionSettings = e.dataContext.getData(TmsDataKeys.TMS_CONNECTION_SETTINGS)
    val project = e.project
    // Both values are required; if either is missing, the click does nothing.
    if (connectionSettings != null && project != null) {
      reloadTmsDataInBackgroundTask(project, connectionSettings)
    }
  }
}
