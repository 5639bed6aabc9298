// Stand-in for the IDE host: facts about the running system.
package com.intellij.openapi.util;

public class SystemInfo {
  public static final boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
}
