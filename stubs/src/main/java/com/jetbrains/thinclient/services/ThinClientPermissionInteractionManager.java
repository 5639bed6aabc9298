// Stand-in for the IDE host: the thin client's requests for more access to the host (no host connects here, so nothing is asked)
package com.jetbrains.thinclient.services;

import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel;

public final class ThinClientPermissionInteractionManager {
  private ThinClientPermissionInteractionManager() {
  }

  public static void askForPermissions(PermissionsRequestLevel level, String place) {
  }
}
