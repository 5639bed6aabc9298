/*
 * Abstract application service that supplies SSH sessions for a remote interpreter's settings;
 * callers get the registered implementation through getInstance.
 */
package com.jetbrains.python.remote.transport;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PySshConnectionManager {

  public static PySshConnectionManager getInstance() {
    return ServiceManager.getService(PySshConnectionManager.class);
  }

  /**
   * The project may be null, unlike the settings; the second overload omits it entirely.
   */
  public abstract SshRunProcessSession getSession(@Nullable Project project, @NotNull PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException;

  public abstract SshRunProcessSession getSession(@NotNull PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException;
}
