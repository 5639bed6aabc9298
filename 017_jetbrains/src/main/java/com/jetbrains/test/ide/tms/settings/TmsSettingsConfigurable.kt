/*
 * Registers the TMS settings page: the platform reads the store's current state through
 * getSettings and edits it in a view that writes back to that store.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.options.ConfigurableBase
import com.intellij.openapi.options.ConfigurableUi
import com.jetbrains.test.ide.TmsBundle

class TmsSettingsConfigurable : ConfigurableBase<ConfigurableUi<TmsSettings>, TmsSettings>(
  "tms.main", TmsBundle.message("preferences.tms"), "preferences.tms"
) {
  override fun getSettings(): TmsSettings = TmsSettingsStore.getInstance().state

  override fun createUi(): ConfigurableUi<TmsSettings> = TmsSettingsConfigurableView(TmsSettingsStore.getInstance())
}
