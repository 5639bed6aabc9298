// Stand-in for the IDE host: starts debug sessions; none is shown here.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;

public class XDebuggerManager {
  public static XDebuggerManager getInstance(Project project) {
    return new XDebuggerManager();
  }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    return null;
  }
}
