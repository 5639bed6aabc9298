// Stand-in for the IDE host: local history (not kept here); its actions are labels that do nothing.
package com.intellij.history;

public class LocalHistory {
  private static final LocalHistory INSTANCE = new LocalHistory();

  public static LocalHistory getInstance() {
    return INSTANCE;
  }

  public LocalHistoryAction startAction(String name) {
    return new LocalHistoryAction();
  }

  public void putSystemLabel(com.intellij.openapi.project.Project project, String name) {
  }
}
