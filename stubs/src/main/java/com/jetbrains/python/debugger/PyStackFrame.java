// Stand-in for the IDE host (the Python plug-in): a Python frame whose variables come from a frame accessor.
package com.jetbrains.python.debugger;

import com.intellij.openapi.project.Project;

public class PyStackFrame {
  private final Project myProject;
  private final PyFrameAccessor myDebugProcess;
  private final PyStackFrameInfo myFrameInfo;

  public PyStackFrame(Project project, PyFrameAccessor debugProcess, PyStackFrameInfo frameInfo, Object position) {
    myProject = project;
    myDebugProcess = debugProcess;
    myFrameInfo = frameInfo;
  }

  public PyFrameAccessor getDebugProcess() {
    return myDebugProcess;
  }

  public PyStackFrameInfo getFrameInfo() {
    return myFrameInfo;
  }
}
