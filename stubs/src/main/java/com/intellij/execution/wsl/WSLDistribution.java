// Stand-in for the IDE host: an installed WSL distribution (Windows only), known by its id.
package com.intellij.execution.wsl;

public class WSLDistribution {
  private final String myId;

  public WSLDistribution(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public String getPresentableName() {
    return myId;
  }
}
