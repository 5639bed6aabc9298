// Stand-in for the IDE host: the recent projects list's implementation.
package com.intellij.ide;

public class RecentProjectsManagerBase extends RecentProjectsManager {
  public static RecentProjectsManagerBase getInstanceEx() {
    return (RecentProjectsManagerBase)getInstance();
  }

  public String getLastOpenedProject() {
    return null;
  }
}
