/*
 * Backs up the backend's settings, copies each frontend snapshot to the backend and, if a backup
 * was made, tells the user where it is. It then handles settings file events for the synced files.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi
import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.SettingsFileEvent
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

import kotlinx.coroutines.channels.ReceiveChannel

internal suspend fun FrontendFileBasedSettingsSyncService.backendSettingsBackupAndSync(
  api: FileBasedSettingsSyncApi,
  snapshotsAndStrategies: List<FrontendFileBasedSettingsSyncService.SnapshotAndStrategy>,
  settingsFileEvents: ReceiveChannel<SettingsFileEvent>
) {
  // The backup runs before the COPY_TO_BACKEND sync, so it holds the backend's settings from
  // before the copy.
  val backupPath: String? = backupSettings(api)
  performInitialSync(api, snapshotsAndStrategies, InitialSyncStrategy.COPY_TO_BACKEND)
  // A null path means no backup was made, so no notice is shown.
  if (backupPath != null) {
    Notification(
      "Settings Conflicts",
      PlatformFrontendSplitBundle.message("notification.file.based.settings.sync.frontend.settings.applied.title"),
      PlatformFrontendSplitBundle.message("notification.file.based.settings.sync.frontend.settings.applied.content", backupPath),
      NotificationType.INFORMATION
    ).notify(null)
  }
  // Only each snapshot's file is passed, so events are tracked for exactly the synced files.
  collectEvents(
    api,
    settingsFileEvents,
    snapshotsAndStrategies.map { it.snapshot.file }
  )
}
