// Stand-in for the IDE host (the remote-development launcher core): its registry flags, at their defaults (off)
package com.jetbrains.gateway.internal;

public final class GatewayCoreRegistry {
  public static boolean isWindowsDeployEnabled = false;
  public static boolean isMacDeployEnabled = false;
  public static boolean isNightlyFeedEnabled = false;

  public static boolean isDeployFleetEnabled() {
    return false;
  }
}
