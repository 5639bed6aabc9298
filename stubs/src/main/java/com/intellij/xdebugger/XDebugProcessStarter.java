// Stand-in for the IDE host: starts the debugger side of a session.
package com.intellij.xdebugger;

public abstract class XDebugProcessStarter {
  public abstract XDebugProcess start(XDebugSession session);
}
