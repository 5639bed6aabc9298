// Stand-in for the IDE host (the Python plug-in): starts processes on a kind of remote interpreter.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

/**
 * One kind of remote interpreter, under the Pythonid.remoteProcessStarterManager extension point:
 * supports tells whether it handles an SDK's remote data.
 */
public interface PyRemoteProcessStarterManager {
  ExtensionPointName<PyRemoteProcessStarterManager> EP_NAME = ExtensionPointName.create("Pythonid.remoteProcessStarterManager");

  boolean supports(PyRemoteSdkAdditionalDataBase sdkAdditionalData);

  PyRemoteProcessHandlerBase startRemoteProcess(Project project, GeneralCommandLine commandLine, PythonRemoteInterpreterManager manager,
                                                PyRemoteSdkAdditionalDataBase sdkAdditionalData, PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException;

  ProcessOutput executeRemoteProcess(Project project, String[] command, String workingDir, PythonRemoteInterpreterManager manager,
                                     PyRemoteSdkAdditionalDataBase sdkAdditionalData, PyRemotePathMapper pathMapper, boolean askForSudo,
                                     boolean checkHelpers) throws ExecutionException, InterruptedException;
}
