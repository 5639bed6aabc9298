/*
 * Lets chosen setting keys be logged at info level while trace logging is off. The keys come from
 * a semicolon-separated registry value, read once after the application is ready. traceForKey
 * matches keys by substring and otherwise falls back to trace.
 */
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.diagnostic.LoadingState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.NonNls

internal object SettingsLogsUtils {

  private val alwaysLogKeysImplField: List<String> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    Registry.stringValue("rdct.log.settings.keys")
      .split(";")
      .filter { it.isNotBlank() }
  }

  private val alwaysLogKeys: List<String>
    get() {
      // Before APP_READY this returns empty without touching the lazy field, so the registry is
      // not read early. For example, the value "Editor;UISettings" later yields two keys, and
      // "UISettings.X" then logs at info.
      if (!LoadingState.APP_READY.isOccurred) return emptyList()
      return alwaysLogKeysImplField
    }

  internal fun Logger.traceForKey(effectiveKey: String, @NonNls lazyMessage: () -> String) {
    if (!isTraceEnabled && alwaysLogKeys.isNotEmpty()) {
      val shouldLog = alwaysLogKeys.any { effectiveKey.contains(it) }
      if (shouldLog) {
        info(lazyMessage())
      }
      else if (isTraceEnabled) {
        trace(lazyMessage())
      }
    }
    else if (isTraceEnabled) {
      trace(lazyMessage())
    }
  }
}
