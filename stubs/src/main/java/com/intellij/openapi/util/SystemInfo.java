// Stand-in for the IDE host: facts about the operating system this runs on.
package com.intellij.openapi.util;

public class SystemInfo {
  private static final String OS = System.getProperty("os.name").toLowerCase(java.util.Locale.ENGLISH);
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
  public static final boolean isLinux = OS.startsWith("linux");
  public static final boolean isUnix = !isWindows;
}
