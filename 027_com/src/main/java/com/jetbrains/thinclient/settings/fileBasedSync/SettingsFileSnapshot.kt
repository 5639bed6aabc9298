package com.jetbrains.thinclient.settings.fileBasedSync

/**
 * A settings file of the frontend as taken for the initial sync with the backend.
 *
 * @property file The file's path relative to the options directory, as [com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync.FileBasedSettingsSyncApi] names files.
 */
internal class SettingsFileSnapshot(val file: String)
