// Stand-in for the IDE host: which IDE product runs (the system property idea.platform.prefix).
package com.intellij.util;

public final class PlatformUtils {
  public static String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "");
  }

  public static boolean isPyCharm() {
    return getPlatformPrefix().startsWith("Python");
  }
}
