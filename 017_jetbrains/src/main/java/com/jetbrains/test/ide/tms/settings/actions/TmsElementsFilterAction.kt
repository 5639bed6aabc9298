/*
 * A filter button for the TMS view that opens TmsElementsFilterConfigurable for the connection in
 * context. During update it shows a live-indicator variant of the filter icon whenever that
 * connection has active filters. The button is disabled when no connection id is present or when
 * the id equals defaultConnection's id. Updates run on a background thread and read
 * TmsViewSettingsStore from there.
 */
package com.jetbrains.test.ide.tms.settings.actions

import com.intellij.execution.runners.ExecutionUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.settings.IncludeFilterValue
import com.jetbrains.test.ide.tms.settings.TmsElementsFilterConfigurable
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore
import com.jetbrains.test.ide.tms.view.defaultConnection

class TmsElementsFilterAction : AnAction(){

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val connectionId = e.dataContext.getData(TmsDataKeys.TMS_CONNECTION_ID)
        val filterIcon = AllIcons.General.Filter

        e.presentation.apply {
            isEnabled = connectionId != null && connectionId.connectionId != defaultConnection.id
            // For example, if every condition is disabled and includeFilter is ALL, the plain icon
            // is shown, while a single enabled condition switches to the indicator.
            icon = if (connectionId != null && getFiltersEnabled(connectionId.connectionId)) ExecutionUtil.getLiveIndicator(filterIcon)
                    else filterIcon
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val connectionId = e.dataContext.getData(TmsDataKeys.TMS_CONNECTION_ID)
        // The configurable gets the default project as a fallback, but editConfigurable is still
        // passed e.project, which can be null.
        val project = e.project ?: ProjectManager.getInstance().defaultProject

        if (connectionId != null) {
            ShowSettingsUtil.getInstance().editConfigurable(e.project, TmsElementsFilterConfigurable(project, connectionId))
        }
    }

    /**
     * Queries the store on every update instead of subscribing to settingsUpdates, so the icon
     * reflects any change made through the store. It returns false when no filters are stored.
     */
    private fun getFiltersEnabled(connectionId: String): Boolean {
        val service = service<TmsViewSettingsStore>()
        val filters = service.getFilters(connectionId)

        return if (filters != null) {
            filters.tagMetadataFilters.any { it.isEnabled } || filters.includeFilter != IncludeFilterValue.ALL
        } else {
            false
        }
    }
}
