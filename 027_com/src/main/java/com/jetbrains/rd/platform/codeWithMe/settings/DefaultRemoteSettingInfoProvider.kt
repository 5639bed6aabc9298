/*
 * Declares, for a fixed set of setting keys, which way each value is synchronized between frontend
 * and backend. Keys are either whole names or dotted "Name.FIELD" forms, and each maps to a
 * RemoteSettingInfo carrying a Direction. Most keys use InitialFromFrontend. Others use
 * InitialFromBackend, OnlyFromBackend or DoNotSynchronize. Only CodeInsightSettings and
 * EditorSettings pass the extra true argument.
 */
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.ide.settings.RemoteSettingInfo
import com.intellij.ide.settings.RemoteSettingInfo.Direction
import com.intellij.ide.settings.RemoteSettingInfoProvider

internal class DefaultRemoteSettingInfoProvider : RemoteSettingInfoProvider {
  /**
   * mapOf builds a new read-only map on every call, and a repeated key would keep only its last
   * entry. A whole key and its dotted sub-key are separate entries, so they can differ.
   * XDebuggerSettings is InitialFromFrontend while XDebuggerSettings.debuggers is OnlyFromBackend.
   */
  override fun getRemoteSettingsInfo(): Map<String, RemoteSettingInfo> = mapOf(
    // --- Begin markdown settings ---
    "MarkdownSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "MarkdownExtensionsSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "MarkdownCodeInsightSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    // --- End markdown settings ---
    "NotificationConfiguration" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "DoNotAskAppManager" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "DoNotAskProjectManager" to RemoteSettingInfo(Direction.InitialFromBackend),
    "ConsoleFoldingSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "XDebuggerSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "XDebuggerSettings.debuggers" to RemoteSettingInfo(Direction.OnlyFromBackend),
    "GeneralSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.CONSOLE_COMMAND_HISTORY_LIMIT" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.OVERRIDE_CONSOLE_CYCLE_BUFFER_SIZE" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.CONSOLE_CYCLE_BUFFER_SIZE_KB" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.SORT_LOOKUP_ELEMENTS_LEXICOGRAPHICALLY" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.DIFFERENT_TOOLWINDOW_BACKGROUND" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "UISettings.MARK_MODIFIED_TABS_WITH_ASTERISK" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "com-intellij-ide-ui-customization-CustomActionsSchema" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "CodeFoldingSettings" to RemoteSettingInfo(Direction.InitialFromFrontend),
    "CommandCompletion" to RemoteSettingInfo(Direction.InitialFromBackend),
    "CodeInsightSettings" to RemoteSettingInfo(Direction.InitialFromFrontend, true),
    "EditorSettings" to RemoteSettingInfo(Direction.InitialFromFrontend, true),
    "ReaderModeSettings" to RemoteSettingInfo(Direction.InitialFromBackend),
    "LocalizationStateService" to RemoteSettingInfo(Direction.DoNotSynchronize)
  )
}
