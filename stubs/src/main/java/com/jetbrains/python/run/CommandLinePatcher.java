// Stand-in for the IDE host (the Python plug-in): changes a command line before it starts.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.GeneralCommandLine;

public interface CommandLinePatcher {
  void patchCommandLine(GeneralCommandLine commandLine);
}
