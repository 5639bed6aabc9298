// Stand-in for the IDE host: which operating system this is.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  /**
   * Not lowercased here, unlike the platform's, which lowercases it.
   */
  public static final String OS_VERSION = System.getProperty("os.version");
  public static final boolean isWindows = OS_NAME.toLowerCase().startsWith("windows");
  public static final boolean isUnix = !isWindows;

  public static final boolean isFileSystemCaseSensitive = !isWindows && !OS_NAME.toLowerCase().startsWith("mac");

  private static final String OS = System.getProperty("os.name").toLowerCase(java.util.Locale.ENGLISH);

  public static final boolean isMac = OS.startsWith("mac");

  public static final boolean isLinux = OS.startsWith("linux");
}
