// Stand-in for the IDE host: a running debug session.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public interface XDebugSession {
  Project getProject();

  RunProfile getRunProfile();

  default XDebugProcess getDebugProcess() {
    return null;
  }

  void reportError(String message);
}
