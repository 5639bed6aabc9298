// Stand-in for the IDE host: the id of the action last performed in an editor (the start performs one action a run, so none is tracked).
package com.intellij.openapi.editor.impl;

public class EditorLastActionTracker {
  private static final EditorLastActionTracker INSTANCE = new EditorLastActionTracker();

  public static EditorLastActionTracker getInstance() {
    return INSTANCE;
  }

  public String getLastActionId() {
    return null;
  }
}
