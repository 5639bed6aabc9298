/*
 * Switches off every tag metadata condition of the connection found in the data context and sets
 * the include filter back to ALL. It then saves the result through TmsViewSettingsStore, which
 * publishes the change to settings listeners. Nothing happens when the context has no connection
 * id or the store has no filters for that connection.
 */
package com.jetbrains.test.ide.tms.settings.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.settings.IncludeFilterValue
import com.jetbrains.test.ide.tms.settings.TmsConnectionFilters
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore

class ResetAllTmsFiltersAction : AnAction(), DumbAware {

    override fun actionPerformed(e: AnActionEvent) {
        val connectionId = e.dataContext.getData(TmsDataKeys.TMS_CONNECTION_ID)

        if (connectionId != null) {
            val service = service<TmsViewSettingsStore>()
            val filters = service.getFilters(connectionId.connectionId)

            if (filters != null) {
                // Disable every condition and include all elements again
                val updatedConditions = filters.tagMetadataFilters?.map {
                    // apply changes the stored condition objects in place and returns them, so the
                    // new list holds the same instances as the old filters.
                    it.apply {
                        isEnabled = false
                    }
                }

                if (updatedConditions != null) {
                    // Storing a new TmsConnectionFilters goes through updateFilters, which
                    // triggers the settingsUpdates notification that a direct edit would not send.
                    service.updateFilters(
                            connectionId.connectionId,
                            TmsConnectionFilters(IncludeFilterValue.ALL, updatedConditions.toMutableList())
                    )
                }
            }
        }
    }
}
