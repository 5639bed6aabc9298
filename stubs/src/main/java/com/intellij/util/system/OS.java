// Stand-in for the IDE host: the operating system this process runs on.
package com.intellij.util.system;

import java.util.Locale;

public enum OS {
  Windows, macOS, FreeBSD, Linux, Other;

  public static final OS CURRENT = fromOsName(System.getProperty("os.name"));

  private static OS fromOsName(String name) {
    String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
    if (n.startsWith("windows")) return Windows;
    if (n.startsWith("mac")) return macOS;
    if (n.startsWith("freebsd")) return FreeBSD;
    if (n.startsWith("linux")) return Linux;
    return Other;
  }
}
