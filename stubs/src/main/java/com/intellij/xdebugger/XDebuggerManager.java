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

  private final com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl myBreakpointManager =
    new com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl();

  public com.intellij.xdebugger.breakpoints.XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  public <T extends XDebugProcess> List<? extends T> getDebugProcesses(Class<T> processClass) {
    return Collections.emptyList();
  }

  /** Starts a session whose process the starter makes and shows its tab (none run here). */
  public XDebugSession startSessionAndShowTab(String sessionName, com.intellij.execution.ui.RunContentDescriptor contentToReuse,
                                              XDebugProcessStarter starter) throws ExecutionException {
    return null;
  }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    return null;
  }

  /** A builder of a session whose process the starter makes. */
  public XDebugSessionBuilder newSessionBuilder(XDebugProcessStarter starter) {
    return new XDebugSessionBuilder(this, starter);
  }
}
