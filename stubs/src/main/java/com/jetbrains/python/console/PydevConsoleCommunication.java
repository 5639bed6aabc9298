// Stand-in for the IDE host (the Python plug-in): the pydev link of a Python console.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.PyFrameAccessor;

public class PydevConsoleCommunication implements ConsoleCommunication, PyFrameAccessor {
  private final Project myProject;

  public PydevConsoleCommunication(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public boolean isExecuting() {
    return false;
  }
}
