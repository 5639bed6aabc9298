// Stand-in for the IDE host (the Python plug-in): patches a command line's tool groups for a remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.util.PathMapper;

import java.io.File;

public class PySshCommandLineStateUtil {
  /**
   * In this stub the group is left as it is, while the plug-in's version points the debugger
   * options at the remote side.
   */
  public static void patchDebugParams(String helpersPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group) {
  }

  public static void patchProfileParams(String interpreterPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group,
                                        File workDirectory, PathMapper pathMapper) {
  }

  public static void patchCoverageParams(String interpreterPath, ParamsGroup group, File workDirectory, PathMapper pathMapper) {
  }

  /** Maps the command line's parameters (its groups' too) and working folder to the remote side. */
  public static void patchCommandLineForSshSession(com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                   PyRemoteSdkCredentials data, PyRemotePathMapper pathMapper,
                                                   PyRemoteSocketToLocalHostProvider provider) {
    java.util.List<com.intellij.execution.configurations.ParametersList> lists = new java.util.ArrayList<>(java.util.List.of(commandLine.getParametersList()));
    for (ParamsGroup group : commandLine.getParametersList().getParamsGroups()) lists.add(group.getParametersList());
    for (com.intellij.execution.configurations.ParametersList parameters : lists) {
      for (int i = 0; i < parameters.getParametersCount(); i++) parameters.set(i, pathMapper.convertToRemote(parameters.get(i)));
    }
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }
  }
}
