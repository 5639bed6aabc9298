// Stand-in for the IDE host (the Python plug-in): the settings of a Python console.
package com.jetbrains.python.console;

public class PyConsoleOptions {
  private static final PyConsoleOptions INSTANCE = new PyConsoleOptions();
  private boolean myAutoCompletionEnabled = true;
  private boolean myIpythonEnabled = true;

  /**
   * The project is ignored in this stub, so every project shares one set of options, while the
   * Python plug-in keeps a separate set for each project.
   */
  public static PyConsoleOptions getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  public boolean isAutoCompletionEnabled() { return myAutoCompletionEnabled; }
  public boolean isIpythonEnabled() { return myIpythonEnabled; }
  public void setIpythonEnabled(boolean value) { myIpythonEnabled = value; }
  public void setAutoCompletionEnabled(boolean value) { myAutoCompletionEnabled = value; }

  public static class PyConsoleSettings {
    private boolean myAddContentRoots = true;
    private boolean myAddSourceRoots = true;

    public boolean addContentRoots() { return myAddContentRoots; }
    public boolean addSourceRoots() { return myAddSourceRoots; }
    public void setAddContentRoots(boolean value) { myAddContentRoots = value; }
    public void setAddSourceRoots(boolean value) { myAddSourceRoots = value; }

    private String myModuleName;
    private String mySdkHome;
    private String myCustomStartScript = "";
    private java.util.Map<String, String> myEnvs = new java.util.LinkedHashMap<>();

    /** The module the console runs in; null for the one of the context. */
    public String getModuleName() { return myModuleName; }
    public void setModuleName(String value) { myModuleName = value; }
    /** The interpreter the console runs; null for the module's. */
    public String getSdkHome() { return mySdkHome; }
    public void setSdkHome(String value) { mySdkHome = value; }
    public String getCustomStartScript() { return myCustomStartScript; }
    public void setCustomStartScript(String value) { myCustomStartScript = value; }
    public java.util.Map<String, String> getEnvs() { return myEnvs; }
    public void setEnvs(java.util.Map<String, String> value) { myEnvs = value; }
  }
}
