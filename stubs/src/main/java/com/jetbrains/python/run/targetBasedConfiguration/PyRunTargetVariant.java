// Stand-in for the IDE host (the Python plug-in): what a run configuration's target names (a module, a file path or free text).
package com.jetbrains.python.run.targetBasedConfiguration;

public enum PyRunTargetVariant {
  PYTHON("Module name"), PATH("Script path"), CUSTOM("Custom");

  private final String myCustomName;

  PyRunTargetVariant(String customName) {
    myCustomName = customName;
  }

  public String getCustomName() {
    return myCustomName;
  }
}
