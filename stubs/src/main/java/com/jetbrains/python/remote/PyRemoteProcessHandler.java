// Stand-in for the IDE host (the Python plug-in): the handler of a remote Python process.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteProcess;

public class PyRemoteProcessHandler extends PyRemoteProcessHandlerBase {
  private PyRemoteProcessHandler(RemoteProcess process) {
    super(process);
  }

  /**
   * This stub only wraps the process, ignoring the mapper and provider the plug-in's handler uses.
   */
  public static PyRemoteProcessHandler createProcessHandler(RemoteProcess process, String commandLine, GeneralCommandLine cmd,
                                                            PyRemotePathMapper pathMapper, PyRemoteSocketToLocalHostProvider provider) {
    return new PyRemoteProcessHandler(process);
  }

  public static PyRemoteProcessHandler createProcessHandler(RemoteProcess process, PyRemoteSdkCredentials data, GeneralCommandLine cmd,
                                                            PyRemotePathMapper pathMapper, PyRemoteSocketToLocalHostProvider provider) {
    return new PyRemoteProcessHandler(process);
  }
}
