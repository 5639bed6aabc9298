// Stand-in for the IDE host (the Python plug-in): patches a command line's tool groups for a remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.util.PathMapper;

import java.io.File;

public class PySshCommandLineStateUtil {
  public static void patchDebugParams(String helpersPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group) {
  }

  public static void patchProfileParams(String interpreterPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group,
                                        File workDirectory, PathMapper pathMapper) {
  }

  public static void patchCoverageParams(String interpreterPath, ParamsGroup group, File workDirectory, PathMapper pathMapper) {
  }
}
