/*
 * Turns a flow collector into a channel feed, so each emitted settings file event is sent on in
 * order.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.SettingsFileEvent

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsFileEventCollector(private val settingsFileEvents: Channel<SettingsFileEvent>) : FlowCollector<SettingsFileEvent> {
  override suspend fun emit(value: SettingsFileEvent) {
    // send suspends while the channel is full, which holds back the flow.
    settingsFileEvents.send(value)
  }
}
