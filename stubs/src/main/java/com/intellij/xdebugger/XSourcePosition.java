// Stand-in for the IDE host: a place in a source file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  int getLine();

  VirtualFile getFile();
}
