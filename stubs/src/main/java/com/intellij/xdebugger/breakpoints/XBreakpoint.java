// Stand-in for the IDE host: a breakpoint set in the IDE.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpoint<P extends XBreakpointProperties> {
  P getProperties();
}
