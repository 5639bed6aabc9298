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

  /** The Python SDKs configured in the IDE (none here). */
  public static java.util.List<com.intellij.openapi.projectRoots.Sdk> getAllSdks() {
    return java.util.List.of();
  }

  /** Whether the SDK runs on another machine (its additional data is a remote SDK's). */
  public static boolean isRemote(com.intellij.openapi.projectRoots.Sdk sdk) {
    return sdk != null && sdk.getSdkAdditionalData() instanceof com.intellij.remote.RemoteSdkAdditionalData;
  }

  /** Whether the SDK's interpreter is missing. */
  public static boolean isInvalid(com.intellij.openapi.projectRoots.Sdk sdk) {
    return sdk.getHomePath() == null || !new File(sdk.getHomePath()).exists();
  }

  /** The SDK of the list whose home path is that path, or null. */
  public static com.intellij.openapi.projectRoots.Sdk findSdkByPath(java.util.List<com.intellij.openapi.projectRoots.Sdk> sdkList, String path) {
    if (path == null) return null;
    for (com.intellij.openapi.projectRoots.Sdk sdk : sdkList) {
      if (sdk != null && path.equals(sdk.getHomePath())) return sdk;
    }
    return null;
  }

  /** The module's Python SDK (none is configured here). */
  public static com.intellij.openapi.projectRoots.Sdk findPythonSdk(com.intellij.openapi.module.Module module) {
    return null;
  }

  public static String getSkeletonsPath(String basePath, String sdkHome) {
    return PythonSdkType.getSkeletonsPath(basePath, sdkHome);
  }

  public static String getRemoteSourcesLocalPath(String sdkHome) {
    return PySdkUtil.getRemoteSourcesLocalPath(sdkHome);
  }
}
