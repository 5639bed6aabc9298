package com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Sent over RPC by [FileBasedSettingsSyncApi]: a change of a settings file on the backend, streamed to the frontend.
 */
@Serializable
@ApiStatus.Internal
class SettingsFileEvent
