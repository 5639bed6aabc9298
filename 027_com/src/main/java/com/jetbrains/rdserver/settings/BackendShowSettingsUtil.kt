/*
 * Sends settings-dialog requests from a remote development host to the client instead of opening a
 * dialog on the host; when not running as that host, both entry points fall back to the base
 * behaviour.
 */
package com.jetbrains.rdserver.settings

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.idea.AppMode
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.intellij.platform.rpc.topics.sendToClient
import com.intellij.platform.split.settings.SHOW_SETTINGS_REMOTE_TOPIC
import com.intellij.platform.split.settings.ShowSettingsRequest
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class BackendShowSettingsUtil : ShowSettingsUtilImpl() {
  override fun doShow(project: Project?, groups: () -> List<ConfigurableGroup>, toSelect: (List<ConfigurableGroup>) -> Configurable?, filter: String?) {
    if (!AppMode.isRemoteDevHost()) {
      super.doShow(project, groups, toSelect, filter)
      return
    }
    val allGroups = groups()
    val toSelect = toSelect(allGroups)
    // If a configurable was picked, it is sent with an empty group list; otherwise the selection
    // is null and all groups are sent, so the client gets either a target or the full set.
    SHOW_SETTINGS_REMOTE_TOPIC.sendToClient(ShowSettingsRequest(project, toSelect, filter, if (toSelect == null) allGroups else emptyList()))
  }

  override suspend fun showSettingsDialog(project: Project, groups: List<ConfigurableGroup>) {
    if (!AppMode.isRemoteDevHost()) {
      super.showSettingsDialog(project, groups)
      return
    }
    SHOW_SETTINGS_REMOTE_TOPIC.sendToClient(ShowSettingsRequest(project, null, null, groups))
  }
}
