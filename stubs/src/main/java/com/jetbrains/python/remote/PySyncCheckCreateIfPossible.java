// Stand-in for the IDE host (the Python plug-in): a sync check that creates the remote folder (the given one, or one it finds) and the mappings.
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;

public final class PySyncCheckCreateIfPossible implements PySyncCheckStrategy {
  private final Module myModule;
  private final String myRemotePath;

  public PySyncCheckCreateIfPossible(Module module, String remotePath) {
    myModule = module;
    myRemotePath = remotePath;
  }

  public Module getModule() {
    return myModule;
  }

  /** The remote folder the user gave, or null to let the check find one. */
  public String getRemotePath() {
    return myRemotePath;
  }
}
