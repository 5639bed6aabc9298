/*
 * Prepares and launches a debugged Python script inside a Docker container. The base class picks a
 * debugger port. executeDebuggingScript then runs the script with command-line patchers. While the
 * command line is patched, configureExtraDebugParameters publishes that same port from the
 * container to the host on every interface, so the debugger on the host and the script in the
 * container meet on one port number.
 */
package com.jetbrains.python.docker.debugger;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.PythonCommandLineState;

import org.jetbrains.annotations.NotNull;

public class PyDockerDebugSessionFactory extends PyDockerDebugSessionFactoryBase {
  private static final String TCP_PROTOCOL_BINDING = "tcp";

  @Override
  protected boolean appliesTo(@NotNull Sdk sdk) {
    // Matches only SDKs whose remote connection type is the Docker credentials type.
    return appliesTo(sdk, DockerCredentialsType.getInstance());
  }

  @Override
  @NotNull
  protected ExecutionResult executeDebuggingScript(@NotNull PythonCommandLineState pyState,
                                                   @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                   @NotNull ExecutionEnvironment environment,
                                                   int serverPort) throws ExecutionException {
    Executor executor = environment.getExecutor();
    Project project = environment.getProject();
    RunProfile profile = environment.getRunProfile();
    // The patchers add the debugger arguments, and through configureExtraDebugParameters the port
    // binding, before the process starts.
    return pyState.execute(executor, createCommandLinePatchers(project, pyState, profile, serverPort));
  }

  @Override
  protected void configureExtraDebugParameters(@NotNull Project project, int serverLocalPort, @NotNull GeneralCommandLine cmd) {
    // Container settings travel on the command line as user data. When none are attached, default
    // settings are created and stored back, so the binding added below lands on the settings
    // object that stays with the command.
    DockerContainerSettings containerSettings = cmd.getUserData(DockerContainerSettings.KEY);
    if (containerSettings == null) {
      containerSettings = DockerContainerSettings.defaultSettings(project);
      cmd.putUserData(DockerContainerSettings.KEY, containerSettings);
    }
    if (containerSettings.isNetworkDisabled()) {
      // nothing special is done for a container with disabled network
    }

    containerSettings.getPortBindings().add(createDebuggerBinding(serverLocalPort, serverLocalPort));
  }

  /**
   * Builds a TCP binding from a container port to a host port, listening on every host interface.
   */
  @NotNull
  private static DockerPortBindingImpl createDebuggerBinding(int containerPort, int hostPort) {
    DockerPortBindingImpl binding = new DockerPortBindingImpl();
    binding.setProtocol(TCP_PROTOCOL_BINDING);
    binding.setContainerPort(containerPort);
    binding.setHostIp(ALL_HOST_INTERFACES_IP);
    binding.setHostPort(hostPort);
    return binding;
  }
}
