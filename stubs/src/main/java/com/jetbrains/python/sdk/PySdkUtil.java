// Stand-in for the IDE host (the Python plug-in): facts about an interpreter.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public final class PySdkUtil {
  public static boolean isRemote(Sdk sdk) {
    return PythonSdkType.isRemote(sdk);
  }

  public static String getRemoteSourcesLocalPath(String sdkHome) {
    return new java.io.File(com.intellij.openapi.application.PathManager.getSystemPath(), "remote_sources/" + sdkHome.hashCode()).getPath();
  }

  public static java.util.Map<String, String> mergeEnvVariables(java.util.Map<String, String> env, java.util.Map<String, String> extra) {
    java.util.Map<String, String> result = new java.util.HashMap<>(env);
    result.putAll(extra);
    return result;
  }
}
