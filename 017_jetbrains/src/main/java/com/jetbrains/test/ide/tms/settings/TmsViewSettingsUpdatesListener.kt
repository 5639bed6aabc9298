/*
 * Receives one connection's new filters, or null after they were removed.
 */
package com.jetbrains.test.ide.tms.settings

interface TmsViewSettingsUpdatesListener {
    fun settingsUpdated(connectionId: String, updatedFilters: TmsConnectionFilters?)
}
