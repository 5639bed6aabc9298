// Stand-in for the IDE host: the ID of this installation (one per run of the stand-in host).
package com.intellij.openapi.application;

import java.util.UUID;

public final class PermanentInstallationID {
  private static final String ID = UUID.randomUUID().toString();

  public static String get() { return ID; }
}
