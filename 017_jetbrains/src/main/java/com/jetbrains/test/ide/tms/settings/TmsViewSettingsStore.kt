/*
 * Keeps per-connection filter settings and a preview-panel flag as persisted application state in
 * tmsView.xml, with roaming disabled, and broadcasts filter changes on the application message
 * bus. The platform calls getState to save the state object and loadState to restore it.
 * updateFilters and removeFilters change the filters map and then synchronously publish the
 * connection's current entry to settingsUpdates subscribers. setShowPreviewPanel changes its flag
 * without sending any notification.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.messages.Topic

@State(
        name = "TmsViewSettings",
        storages = [(Storage(value = "tmsView.xml", roamingType = RoamingType.DISABLED))],
        reportStatistic = false
)
class TmsViewSettingsStore : PersistentStateComponent<TmsViewSettings>, Disposable {

    // loadState replaces this object as a whole, so a reference returned earlier by getState or
    // state goes stale after a reload.
    private var myState = TmsViewSettings()

    override fun getState(): TmsViewSettings = myState

    override fun loadState(state: TmsViewSettings) {
        myState = state
    }

    override fun dispose() {
    }

    fun getFilters(connectionId: String): TmsConnectionFilters? = myState.filters[connectionId]

    fun updateFilters(connectionId: String, updatedFilters: TmsConnectionFilters) {
        myState.filters[connectionId] = updatedFilters
        // The map is written before publishing, so a listener that reads the store during the
        // callback already sees the new value.
        sendUpdate(connectionId)
    }

    fun removeFilters(connectionId: String) {
        myState.filters.remove(connectionId)
        sendUpdate(connectionId)
    }

    fun setShowPreviewPanel(show: Boolean) {
        myState.showPreviewPanel = show
    }

    // Reads the value from the map rather than taking it as a parameter, so after removeFilters
    // the listeners receive null for that connection.
    private fun sendUpdate(connectionId: String) {
        ApplicationManager.getApplication()
                .messageBus
                .syncPublisher(settingsUpdates)
                .settingsUpdated(connectionId, myState.filters[connectionId])
    }

    companion object {
        /**
         * Every call to sendUpdate publishes to this shared topic, and subscribers implement
         * TmsViewSettingsUpdatesListener.
         */
        val settingsUpdates: Topic<TmsViewSettingsUpdatesListener> =
                Topic<TmsViewSettingsUpdatesListener>("Filters settings changed", TmsViewSettingsUpdatesListener::class.java)
    }
}
