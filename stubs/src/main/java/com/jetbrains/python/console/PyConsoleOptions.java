// Stand-in for the IDE host (the Python plug-in): the settings of a Python console.
package com.jetbrains.python.console;

public class PyConsoleOptions {
  private static final PyConsoleOptions INSTANCE = new PyConsoleOptions();
  private boolean myAutoCompletionEnabled = true;

  public static PyConsoleOptions getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  public boolean isAutoCompletionEnabled() { return myAutoCompletionEnabled; }
  public void setAutoCompletionEnabled(boolean value) { myAutoCompletionEnabled = value; }

  public static class PyConsoleSettings {
    private boolean myAddContentRoots = true;
    private boolean myAddSourceRoots = true;

    public boolean addContentRoots() { return myAddContentRoots; }
    public boolean addSourceRoots() { return myAddSourceRoots; }
    public void setAddContentRoots(boolean value) { myAddContentRoots = value; }
    public void setAddSourceRoots(boolean value) { myAddSourceRoots = value; }
  }
}
