// Stand-in for the JavaScript debugger plug-in: the settings of an exception breakpoint.
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

public class JavaScriptExceptionBreakpointProperties extends XBreakpointProperties<JavaScriptExceptionBreakpointProperties> {
  public boolean uncaughtOnly;
  public String exceptionName;
}
