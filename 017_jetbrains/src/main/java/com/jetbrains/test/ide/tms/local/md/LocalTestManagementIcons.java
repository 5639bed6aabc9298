/*
 * Declares two icon constants, loaded once at class initialization through the platform
 * IconManager with this class's own class loader.
 */
package com.jetbrains.test.ide.tms.local.md;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class LocalTestManagementIcons {
  public static final @NotNull Icon TestCasesMdFile = load("icons/TestCasesMdFile.svg", -1195295623, 0);
  public static final @NotNull Icon TestRunMdFile = load("icons/TestRunMdFile.svg", -411018525, 0);

  /**
   * Relative paths must be visible to this class's loader; cacheKey and flags pass through
   * unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, LocalTestManagementIcons.class.getClassLoader(), cacheKey, flags);
  }
}
