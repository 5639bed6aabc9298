// Stand-in for the IDE host: builds and starts a debug session (none runs here).
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;

/**
 * In this stub the builder keeps only the environment, and startSession wraps the manager's
 * result, which is always null here.
 */
public class XDebugSessionBuilder {
  private final XDebuggerManager myManager;
  private final XDebugProcessStarter myStarter;
  private ExecutionEnvironment myEnvironment;

  XDebugSessionBuilder(XDebuggerManager manager, XDebugProcessStarter starter) {
    myManager = manager;
    myStarter = starter;
  }

  public XDebugSessionBuilder environment(ExecutionEnvironment environment) {
    myEnvironment = environment;
    return this;
  }

  public XSessionStartedResult startSession() throws ExecutionException {
    return new XSessionStartedResult(myManager.startSession(myEnvironment, myStarter));
  }
}
