/*
 * Declares icon constants as static fields, each built once during class initialization by load,
 * which hands its resource path, integer cache key and flags to the platform IconManager for a
 * rasterized icon. The paths are relative and are resolved through this class's class loader.
 */
package com.jetbrains.test.ide;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class TestManagementIcons {
  /**
   * Fields are initialized in declaration order on first use of the class, so IconManager must
   * already be obtainable at that point.
   */
  public static final @NotNull Icon FindUnresolvedLinks = load("icons/FindUnresolvedLinks.svg", 415518661, 2);
  public static final @NotNull Icon Metadata = load("icons/Metadata.svg", 1371060136, 0);
  public static final @NotNull Icon NewUnitTestFromTestCases = load("icons/NewUnitTestFromTestCases.svg", -1605765649, 0);
  public static final @NotNull Icon PluginIcon = load("icons/pluginIcon.svg", 933944944, 0);
  public static final @NotNull Icon Tag = load("icons/Tag.svg", -1246351905, 0);
  public static final @NotNull Icon TestAssignee = load("icons/TestAssignee.svg", -246112936, 0);
  public static final @NotNull Icon TestExecutionStatus = load("icons/TestExecutionStatus.svg", -786175769, 0);
  public static final @NotNull Icon TestRail = load("icons/TestRail.png", 0, 0);
  public static final @NotNull Icon TmsTestCase = load("icons/TmsTestCase.svg", 794527385, 0);
  public static final @NotNull Icon TmsTestPlan = load("icons/TmsTestPlan.svg", 1545130962, 0);
  public static final @NotNull Icon TmsTestRun = load("icons/TmsTestRun.svg", -203084806, 0);
  public static final @NotNull Icon TmsToolWindow = load("icons/TmsToolWindow.svg", 1044294603, 2);

  /**
   * Forwards cacheKey and flags unchanged; the class loader chosen here decides which resources
   * the relative paths can reach.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, TestManagementIcons.class.getClassLoader(), cacheKey, flags);
  }
}
