// Stand-in for the IDE host (the Python plug-in): facts about an interpreter.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public final class PySdkUtil {
  /** The environment a virtualenv's activate script sets (none for an interpreter outside a virtualenv). */
  public static java.util.Map<String, String> activateVirtualEnv(String sdkHome) {
    java.io.File bin = new java.io.File(sdkHome).getAbsoluteFile().getParentFile();
    if (bin == null || !new java.io.File(bin, "activate").isFile()) return java.util.Map.of();
    return java.util.Map.of("VIRTUAL_ENV", bin.getParent(), "PATH", bin + java.io.File.pathSeparator + System.getenv().getOrDefault("PATH", ""));
  }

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
