// Stand-in for the JavaScript debugger plug-in: the exception breakpoint kind.
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

public class JavaScriptExceptionBreakpointType extends XBreakpointType<XBreakpoint<JavaScriptExceptionBreakpointProperties>, JavaScriptExceptionBreakpointProperties> {
}
