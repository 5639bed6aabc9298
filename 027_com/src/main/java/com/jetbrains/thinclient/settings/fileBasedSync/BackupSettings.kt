/*
 * Asks the backend for a settings backup and returns its path, or null.
 */
package com.jetbrains.thinclient.settings.fileBasedSync

import com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi

import fleet.rpc.client.durable

internal suspend fun backupSettings(api: FileBasedSettingsSyncApi): String? {
  return durable {
    api.createSettingsBackup()
  }
}
