package com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Sent over RPC by [FileBasedSettingsSyncApi]: a settings file with its content, written to the backend in one update.
 */
@Serializable
@ApiStatus.Internal
class SettingsFileBlob
