/*
 * Feeds the backend's settings file events into the given channel, where they are read in order.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi
import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.SettingsFileEvent

import kotlinx.coroutines.channels.Channel

internal suspend fun subscribeToSettingsFileEvents(api: FileBasedSettingsSyncApi, settingsFileEvents: Channel<SettingsFileEvent>) {
  // collect suspends until the flow ends or the coroutine is cancelled.
  api.getSettingsFileEvents().collect(SettingsFileEventCollector(settingsFileEvents))
}
