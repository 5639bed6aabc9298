/*
 * Reads the listed settings files from the backend in one call and returns what the API gives
 * back.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi

internal suspend fun readBackendSettingsFiles(api: FileBasedSettingsSyncApi, settingsFilesToReadFromBackend: List<String>) =
  api.readSettingsFiles(settingsFilesToReadFromBackend)
