// Stand-in for the IDE host: the packages panel's notification area.
package com.intellij.webcore.packaging;

public class PackagesNotificationPanel {
  /** Shows a failure (here: printed). */
  public static void showError(String title, String description) {
    System.err.println(title + ": " + description);
  }
}
