// Stand-in for the IDE host: tells whether indexes are being built
package com.intellij.openapi.project;

public class DumbService {
  public static DumbService getInstance(com.intellij.openapi.project.Project project) { return new DumbService(); }
  public void waitForSmartMode() { }
  public boolean isDumb() { return false; }  public static boolean isDumb(com.intellij.openapi.project.Project project) { return getInstance(project).isDumb(); }

  public void showDumbModeNotification(String message) { }
}
