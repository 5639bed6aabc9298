// Stand-in for the IDE host: a kind of breakpoint.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  private final String myId;

  protected XBreakpointType() {
    this("");
  }

  protected XBreakpointType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }
}
