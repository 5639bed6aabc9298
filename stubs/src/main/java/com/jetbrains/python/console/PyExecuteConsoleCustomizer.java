// Stand-in for the IDE host (the Python plug-in): the custom consoles that files run in (none here).
package com.jetbrains.python.console;

import com.intellij.openapi.vfs.VirtualFile;

public interface PyExecuteConsoleCustomizer {
  static PyExecuteConsoleCustomizer getInstance() {
    return new PyExecuteConsoleCustomizer() { };
  }

  default boolean isCustomDescriptorSupported(VirtualFile virtualFile) {
    return false;
  }

  default DescriptorType getCustomDescriptorType(VirtualFile virtualFile) {
    return null;
  }
}
