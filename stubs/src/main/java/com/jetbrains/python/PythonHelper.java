// Stand-in for the IDE host (the Python plug-in): the helper scripts.
package com.jetbrains.python;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;

public enum PythonHelper {
  DEBUGGER("pydev/pydevd.py");

  private final String myPath;

  PythonHelper(String path) {
    myPath = path;
  }

  public void addToGroup(ParamsGroup group, GeneralCommandLine commandLine) {
    group.addParameter(PythonHelpersLocator.getHelperPath(myPath));
  }
}
