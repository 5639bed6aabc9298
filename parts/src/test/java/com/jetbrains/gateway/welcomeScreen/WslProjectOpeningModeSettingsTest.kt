package com.jetbrains.gateway.welcomeScreen

import com.intellij.idea.Main
import com.intellij.openapi.options.advanced.AdvancedSettings
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WslProjectOpeningModeSettingsTest {
  /** In a product that defaults to it, the start's application-initialized run turns native WSL opening on once;
   *  a user who turns it off keeps that on the next start. */
  @Test
  fun nativeModeIsDefaultedOnOncePerApplication(@TempDir folder: Path) {
    val prefix = System.getProperty("idea.platform.prefix")
    System.setProperty("idea.platform.prefix", "WebStorm")
    try {
      Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
      assertTrue(WslProjectOpeningModeSettings.isNativeModeEnabled())

      AdvancedSettings.setBoolean(WslProjectOpeningModeSettings.OPEN_PROJECTS_NATIVELY_KEY, false)
      Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
      assertFalse(WslProjectOpeningModeSettings.isNativeModeEnabled())
    }
    finally {
      if (prefix == null) System.clearProperty("idea.platform.prefix") else System.setProperty("idea.platform.prefix", prefix)
    }
  }
}
