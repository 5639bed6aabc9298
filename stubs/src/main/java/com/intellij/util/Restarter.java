// Stand-in for the IDE host: restarts the IDE (no launcher here, so a restart is not supported).
package com.intellij.util;

import java.util.List;

public final class Restarter {
  public static boolean isSupported() {
    return false;
  }

  public static void setMainAppArgs(List<String> args) {
  }
}
