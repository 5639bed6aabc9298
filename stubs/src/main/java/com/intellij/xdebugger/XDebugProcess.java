// Stand-in for the IDE host: the debugger side of a debug session.
package com.intellij.xdebugger;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() {
    return mySession;
  }
}
