// Stand-in for the IDE host (the Python plug-in): finds the programs an interpreter's environment holds.
package com.jetbrains.python.sdk;

import java.io.File;

public final class PythonSdkUtil {
  /** The program of that name beside the interpreter (its bin folder), or null. */
  public static String getExecutablePath(String homePath, String name) {
    File bin = new File(homePath).getAbsoluteFile().getParentFile();
    File file = bin == null ? null : new File(bin, name);
    return file != null && file.canExecute() ? file.getPath() : null;
  }

  /** The module's Python SDK (none is configured here). */
  public static com.intellij.openapi.projectRoots.Sdk findPythonSdk(com.intellij.openapi.module.Module module) {
    return null;
  }
}
