// Stand-in for the IDE host: a breakpoint's own settings.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {
}
