// Stand-in for the IDE host (the Python plug-in): facts about an interpreter.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public final class PySdkUtil {
  public static boolean isRemote(Sdk sdk) {
    return PythonSdkType.isRemote(sdk);
  }
}
