// Stand-in for the IDE host: the breakpoint manager's implementation, with its line breakpoints.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpointManager;

public class XBreakpointManagerImpl implements XBreakpointManager {
  private final XLineBreakpointManager myLineBreakpointManager = new XLineBreakpointManager();

  public XLineBreakpointManager getLineBreakpointManager() {
    return myLineBreakpointManager;
  }
}
