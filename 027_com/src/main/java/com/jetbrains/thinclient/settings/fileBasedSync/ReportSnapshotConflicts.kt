/*
 * Tells the backend which settings files have conflicts, passing only each conflicting snapshot's
 * file.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi

internal suspend fun reportSnapshotConflicts(api: FileBasedSettingsSyncApi, snapshotsWithConflicts: List<SettingsFileSnapshot>) {
  api.reportSettingsConflicts(
    snapshotsWithConflicts.map { it.file }
  )
}
