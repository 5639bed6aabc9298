// Stand-in for the IDE host: a line breakpoint set in the IDE.
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();
}
