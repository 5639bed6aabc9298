// Stand-in for the IDE host: the debugger side of a debug session.
package com.intellij.xdebugger;

import com.intellij.xdebugger.breakpoints.XBreakpointHandler;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }
}
