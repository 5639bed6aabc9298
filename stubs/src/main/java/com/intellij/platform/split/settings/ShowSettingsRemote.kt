// Stand-in for the IDE host (split mode): the backend's request to show the settings dialog on the frontend
package com.intellij.platform.split.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.intellij.platform.rpc.topics.ApplicationRemoteTopic

class ShowSettingsRequest(val project: Project?, val toSelect: Configurable?, val filter: String?, val groups: List<ConfigurableGroup>)

val SHOW_SETTINGS_REMOTE_TOPIC: ApplicationRemoteTopic<ShowSettingsRequest> = ApplicationRemoteTopic("ShowSettingsRemoteTopic")
