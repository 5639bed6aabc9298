// Stand-in for the IDE host: the new-project dialog's default parent folder (the user's home).
package com.intellij.platform;

public class NewDirectoryProjectDialog {
  public static String getBaseDir() {
    return System.getProperty("user.home");
  }
}
