// Stand-in for the IDE host (the Python plug-in): access to the frames of a Python process (debugger or console).
package com.jetbrains.python.debugger;

public interface PyFrameAccessor {
  default com.intellij.openapi.project.Project getProject() {
    return null;
  }

  default void addFrameListener(PyFrameListener listener) {
  }

  /** Runs a table command (DataFrame info, slice) in the process; the parameters are the command's extra arguments. */
  default String execTableCommand(String command, com.jetbrains.python.debugger.pydev.TableCommandType commandType, Object tableCommandParameters)
    throws PyDebuggerException {
    return null;
  }
}
