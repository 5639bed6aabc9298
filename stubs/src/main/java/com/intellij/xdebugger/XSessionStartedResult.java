// Stand-in for the IDE host: a started debug session and its tab (no session runs here, so no tab).
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;

public class XSessionStartedResult {
  XSessionStartedResult(XDebugSession session) {
  }

  public RunContentDescriptor getRunContentDescriptor() {
    return null;
  }
}
