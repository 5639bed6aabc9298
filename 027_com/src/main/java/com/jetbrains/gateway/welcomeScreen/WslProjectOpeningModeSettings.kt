/*
 * Holds the advanced setting that decides whether WSL projects open natively. At startup it turns
 * the setting on by default, once per application, in the listed products.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.util.PlatformUtils

object WslProjectOpeningModeSettings {
  const val OPEN_PROJECTS_NATIVELY_KEY: String = "gateway.wsl.open.projects.natively"

  private val nativeModeDefaultProducts = listOf<() -> Boolean>(
    { PlatformUtils.isIdeaUltimate() },
    { PlatformUtils.isWebStorm() },
    { PlatformUtils.isPhpStorm() },
  )

  fun isNativeModeEnabled(): Boolean =
    AdvancedSettings.getBoolean(OPEN_PROJECTS_NATIVELY_KEY)

  class NativeModeDefaultInitializer : ApplicationInitializedListener {
    override suspend fun execute() {
      // runOnceForApp forces the value to true only on the first run, so a later change by the
      // user persists across restarts.
      if (nativeModeDefaultProducts.any { it() }) {
        RunOnceUtil.runOnceForApp("gateway.wsl.native.mode.default.set") {
          AdvancedSettings.setBoolean(OPEN_PROJECTS_NATIVELY_KEY, true)
        }
      }
    }
  }
}
