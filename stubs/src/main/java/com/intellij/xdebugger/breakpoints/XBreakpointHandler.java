// Stand-in for the IDE host: what a debug process does when breakpoints of one kind are set or removed.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointHandler<B extends XBreakpoint<?>> {
  private final Class<? extends XBreakpointType<B, ?>> myBreakpointTypeClass;

  protected XBreakpointHandler(Class<? extends XBreakpointType<B, ?>> breakpointTypeClass) {
    myBreakpointTypeClass = breakpointTypeClass;
  }

  public final Class<? extends XBreakpointType<B, ?>> getBreakpointTypeClass() {
    return myBreakpointTypeClass;
  }

  public abstract void registerBreakpoint(B breakpoint);

  public abstract void unregisterBreakpoint(B breakpoint, boolean temporary);
}
