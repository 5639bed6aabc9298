// Stand-in for the IDE host: the debugger's utilities (a source position's navigatable).
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

public class XDebuggerUtilImpl extends XDebuggerUtil {
  /** A navigatable to the position; the host here has no editor to move to, so navigating does nothing. */
  public static Navigatable createNavigatable(Project project, XSourcePosition position) {
    return new Navigatable() {
      @Override
      public void navigate(boolean requestFocus) {
      }

      @Override
      public boolean canNavigate() {
        return false;
      }
    };
  }
}
