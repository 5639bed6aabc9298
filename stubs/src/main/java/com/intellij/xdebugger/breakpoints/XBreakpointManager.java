// Stand-in for the IDE host: the project's breakpoints (none are set here).
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointManager {
}
