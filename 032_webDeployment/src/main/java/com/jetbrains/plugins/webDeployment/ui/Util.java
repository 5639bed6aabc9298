/*
 * Static helpers: warning and error balloons on a project's tool window, and permission bits as
 * rwx text or as octal digits.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.ToolWindowManager;

/**
 * Balloons on a tool window, and permissions as text.
 */
public class Util {
  private Util() {
  }

  public static void showBalloonWarning(Project project, String toolWindowId, String message) {
    ToolWindowManager.getInstance(project).notifyByBalloon(toolWindowId, MessageType.WARNING, message);
  }

  public static void showBalloonError(Project project, String toolWindowId, String message) {
    ToolWindowManager.getInstance(project).notifyByBalloon(toolWindowId, MessageType.ERROR, message);
  }

  /** 0755 as rwxr-xr-x. */
  public static String getPermissionsAsString(int permissions) {
    final StringBuilder result = new StringBuilder();
    for (int bit = 8; bit >= 0; bit--) {
      // Bits 8 to 0 map to r, w, x by (8 - bit) % 3; for 0755, bit 4 (group write) is clear and
      // prints '-'.
      result.append((permissions & (1 << bit)) != 0 ? "rwx".charAt((8 - bit) % 3) : '-');
    }
    return result.toString();
  }

  /** 0755 as 755. */
  public static String toOctalString(int permissions) {
    return Integer.toOctalString(permissions);
  }
}
