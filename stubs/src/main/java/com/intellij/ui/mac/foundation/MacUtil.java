// Stand-in for the IDE host: macOS helpers (App Nap is not held off here).
package com.intellij.ui.mac.foundation;

public final class MacUtil {
  private MacUtil() {
  }

  public static Runnable wakeUpNeo(String reason) {
    return () -> { };
  }
}
