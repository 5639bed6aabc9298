// Stand-in for the IDE host (the Python plug-in): starts the Python console on a kind of remote interpreter.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

import java.io.File;
import java.util.Map;

public interface PythonConsoleRemoteProcessCreator<T> {
  ExtensionPointName<PythonConsoleRemoteProcessCreator<?>> EP_NAME = ExtensionPointName.create("Pythonid.remoteConsoleProcessCreator");

  CredentialsType<T> getCredentialsType();

  RemoteConsoleProcessData createRemoteConsoleProcess(PythonRemoteInterpreterManager manager, String[] command, Map<String, String> env,
                                                      File workDirectory, PyRemotePathMapper pathMapper, Project project,
                                                      PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers, T credentials)
    throws ExecutionException;
}
