// Stand-in for the IDE host (the Python plug-in): the remote interpreters' manager.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.util.PathMappingSettings;

public abstract class PythonRemoteInterpreterManager {
  public static final Key<PathMappingSettings> ADDITIONAL_MAPPINGS = Key.create("ADDITIONAL_MAPPINGS");
  public static final Key<com.intellij.util.PathMapper> PATH_MAPPING_SETTINGS_KEY = Key.create("PATH_MAPPING_SETTINGS_KEY");

  public static PythonRemoteInterpreterManager getInstance() {
    return ApplicationManager.getApplication().getService(PythonRemoteInterpreterManager.class);
  }

  public com.intellij.execution.process.ProcessHandler startRemoteProcessWithPid(com.intellij.openapi.project.Project project,
                                                                                 PythonRemoteSdkAdditionalData data,
                                                                                 com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                                                 PathMappingSettings mappingSettings)
    throws PyRemoteInterpreterException {
    throw new PyRemoteInterpreterException("No remote interpreter");
  }

  public static void addUnbuffered(ParamsGroup group) {
    group.addParameter("-u");
  }

  public static String toSystemDependent(String path, boolean isWindows) {
    return isWindows ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  /** Copies the files of the mappings from the remote interpreter's machine (a remote run's output files). */
  public void copyFromRemote(com.intellij.openapi.project.Project project, PythonRemoteSdkAdditionalData data,
                             java.util.List<PathMappingSettings.PathMapping> mappings) {
  }

  public static class PyRemoteInterpreterRuntimeException extends RuntimeException {
    public PyRemoteInterpreterRuntimeException() {
      super("No remote interpreter manager");
    }
  }
}
