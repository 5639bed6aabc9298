/*
 * Receives the active connections and the deactivated or removed ids after each store update.
 */
package com.jetbrains.test.ide.tms.settings

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface TmsSettingsUpdatesListener {
  fun settingsUpdated(activeConnectionSettings: List<UnifiedTmsConnectionSettings>, deactivatedConnectionIds: List<String>)
}
