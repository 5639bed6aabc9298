// Stand-in for the IDE host: whether this process is a monolith, a frontend or a backend (a monolith here).
package com.intellij.platform.ide.productMode;

public enum IdeProductMode {
  MONOLITH, FRONTEND, BACKEND;

  public static IdeProductMode getInstance() {
    return MONOLITH;
  }

  public static boolean isMonolith() {
    return getInstance() == MONOLITH;
  }

  public static boolean isFrontend() {
    return getInstance() == FRONTEND;
  }

  public static boolean isBackend() {
    return getInstance() == BACKEND;
  }
}
