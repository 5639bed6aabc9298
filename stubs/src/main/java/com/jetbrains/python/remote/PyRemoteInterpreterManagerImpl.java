// Stand-in for the IDE host (the Python plug-in): patches a command line for a remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.project.Project;

import java.io.File;

public class PyRemoteInterpreterManagerImpl {
  public static void patchDebugParams(String helpersPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group) {
  }

  public static void patchProfileParams(String interpreterPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group,
                                        File workDirectory, PyRemotePathMapper pathMapper) {
  }

  public static void patchCoverageParams(String interpreterPath, ParamsGroup group, File workDirectory, PyRemotePathMapper pathMapper) {
  }

  public static void remap(String interpreterPath, GeneralCommandLine commandLine, PyRemotePathMapper pathMapper) {
  }

  public static PyRemotePathMapper appendBasicMappings(Project project, PyRemotePathMapper pathMapper,
                                                       PyRemoteSdkAdditionalDataBase data) {
    return pathMapper == null ? new PyRemotePathMapper() : pathMapper;
  }
}
