// Stand-in for the IDE host: the project's debug sessions (none run here).
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;

public class XDebuggerManager {
  private static final XDebuggerManager INSTANCE = new XDebuggerManager();

  public static XDebuggerManager getInstance(Project project) {
    return INSTANCE;
  }

  public <T extends XDebugProcess> List<? extends T> getDebugProcesses(Class<T> processClass) {
    return Collections.emptyList();
  }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    return null;
  }
}
