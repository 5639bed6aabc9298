// Stand-in for the IDE host: facts about the running system.
package com.intellij.openapi.util;

public final class SystemInfoRt {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version").toLowerCase(java.util.Locale.ENGLISH);
  /**
   * Case-sensitive, like isMac; the platform lowercases first.
   */
  public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
  public static final boolean isMac = System.getProperty("os.name").startsWith("Mac");
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
}
