// Stand-in for the IDE host (the Python plug-in): remaps a command line's paths for a remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.PathMapper;

public class PyCommandLineStateUtil {
  public static void remap(String interpreterPath, GeneralCommandLine commandLine, PathMapper pathMapper) {
  }
}
