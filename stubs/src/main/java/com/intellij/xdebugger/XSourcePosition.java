// Stand-in for the IDE host: a place in a source file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  int getLine();

  VirtualFile getFile();

  default int getOffset() {
    return 0;
  }

  default com.intellij.pom.Navigatable createNavigatable(com.intellij.openapi.project.Project project) {
    return null;
  }
}
