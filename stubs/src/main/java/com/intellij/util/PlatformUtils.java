// Stand-in for the IDE host: which IDE product runs (the system property idea.platform.prefix).
package com.intellij.util;

public final class PlatformUtils {
  public static String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "");
  }

  public static boolean isPyCharm() {
    return getPlatformPrefix().startsWith("Python");
  }

  public static boolean isIdeaUltimate() {
    return getPlatformPrefix().equals("idea");
  }

  public static boolean isWebStorm() {
    return getPlatformPrefix().equals("WebStorm");
  }

  public static boolean isPhpStorm() {
    return getPlatformPrefix().equals("PhpStorm");
  }
}
