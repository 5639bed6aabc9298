package com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Sent over RPC by [FileBasedSettingsSyncApi]: a settings file with the hash of its content, listed for the initial sync.
 */
@Serializable
@ApiStatus.Internal
class SettingsFileHash
