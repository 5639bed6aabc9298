/*
 * Runs Python interpreter commands inside a Docker Compose service for SDKs whose remote
 * connection type is the Docker Compose credentials type. startRemoteProcess rewrites a local
 * command line for the container and brings the service up with that command, then wraps the
 * resulting exec process in a process handler. executeRemoteProcess runs a one-off service
 * container and returns its collected output. Each call builds its own compose client from the
 * connection data derived from the SDK's additional data and attaches the helpers shared volume.
 * Docker and IO failures are turned into the exceptions that DockerUtil's propagate helpers
 * return.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.DockerComposeClient;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmdResult;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashSet;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-call state, so one registered instance can serve every call; supports is the check
 * that routes compose-based SDKs here.
 */
public class DockerComposeProcessStarterManager implements PyRemoteProcessStarterManager{

  private static final Logger LOG = Logger.getInstance(DockerComposeProcessStarterManager.class);

  public DockerComposeProcessStarterManager() {
  }

  @NotNull
  public static DockerComposeProcessStarterManager getInstance() {
    // Fetches the instance registered under EP_NAME for this class instead of constructing a new
    // one.
    PyRemoteProcessStarterManager remoteProcessStarter = (DockerComposeProcessStarterManager)EP_NAME.findExtension(DockerComposeProcessStarterManager.class);

    return (DockerComposeProcessStarterManager)remoteProcessStarter;
  }

  @NotNull
  public static DockerComposeClient createDockerComposeClient(@NotNull PyDockerComposeProcessConnectionData data, Project project) throws RemoteSdkException, ServerRuntimeException {
    // Nothing is cached, so every call creates a new runtime from the account stored in the
    // connection data.
    return new DockerComposeClient(RemoteDockerRuntime.create(data.getAccount(), project));
  }

  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Identity comparison against the credentials type singleton, so only SDK data using that
    // exact instance matches.
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @Override
  @NotNull
  public PyRemoteProcessHandlerBase startRemoteProcess(@Nullable Project project, @NotNull GeneralCommandLine commandLine, @NotNull PythonRemoteInterpreterManager manager, @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData, @NotNull PyRemotePathMapper pathMapper) throws ExecutionException, InterruptedException {
    // These extra mappings are read from the command line's user data and are used only to build
    // the volume bindings below.
    PathMappingSettings additionalMappings = (PathMappingSettings)commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
    ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      // Adds the unbuffered option to the interpreter options group so output reaches the handler
      // as it is produced.
      PythonRemoteInterpreterManager.addUnbuffered(exeGroup);
    }
    final PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();
    final ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // A debugger group is patched only when it exists and has parameters. It gets the helpers path
    // and the socket provider so the debugger connection can be set up from inside the container.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchDebugParams(data.getHelpersPath(), dockerSocketProvider, debugParams);
    }
    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    // Profiler and coverage groups are patched the same way. The working directory passed here is
    // still the local one, because the remote conversion happens below.
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profileParams, commandLine.getWorkDirectory(), pathMapper);
    }
    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), pathMapper);
    }
    PyCommandLineStateUtil.remap(data.getInterpreterPath(), commandLine, pathMapper);
    // If no working directory is set, it stays unset and workingDir below becomes null.
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;

    VolumesBuilder volumesBinds = setupVolumeBinds(project, additionalMappings);
    // Returns the final container command as the first element and the working directory to use as
    // the second; both are passed to the up command.
    Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());

    // Copies the environment so that forcing unbuffered output does not change the caller's
    // command line.
    Map<String, String> env = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(env);

    try {
      DockerComposeClient dockerComposeClient = createDockerComposeClient(data, project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerComposeClient.getDockerRuntime());
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // Volumes are deduplicated by container path so that repeated mounts of the same target do
      // not reach compose; the first binding for each path wins.
      ComposeServiceUpCmd upServicesCmd =
        serviceClient.upServicesCmd()
                     .withConfigurationPath(data.getComposeFilePaths())
                     .withEnvs(data.getEnvs())
                     .withServiceName(data.getComposeServiceName())
                     .withEnvironment(env)
                     .withCommand(commandWithWorkingDir.getFirst())
                     .withWorkingDir(commandWithWorkingDir.getSecond())
                     .withSharedVolume(helpersSharedVolume)
                     .withVolumes(removeRepeatedContainerPaths(volumesBinds.build()));

      ComposeServiceUpCmdResult result = upServicesCmd.exec();
      DockerExecProcess process = result.getTargetServiceProcess();
      // The full interpreter path is resolved from both the connection data and the started
      // process, and the handler keeps the path mapper and socket provider to translate paths and
      // connections back.
      PyRemoteProcessHandler handler = PyRemoteProcessHandler.createProcessHandler(process, PyDockerProcessUtil.getFullInterpreterPath(data, process), commandLine, pathMapper, dockerSocketProvider);

      return handler;
    }
    catch (WrappedInternalServerErrorException e) {
      // This more specific Docker error is caught before the general ServerRuntimeException and
      // IOException branch.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  @NotNull
  public static VolumesBuilder setupVolumeBinds(@Nullable Project project, @Nullable PathMappingSettings additionalMappings) throws RemoteSdkException {
    // With no project there are no default container settings, so only the additional mappings
    // shape the volumes.
    DockerContainerSettings containerSettings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    VolumesBuilder volumes = DockerProcessUtil.setupVolumesBinds(additionalMappings, containerSettings);

    return volumes;
  }

  /**
   * In case of the same container path, keeps the first entry
   */
  @NotNull
  public static DockerVolumeBinding[] removeRepeatedContainerPaths(@NotNull DockerVolumeBinding[] bindings) {
    List<DockerVolumeBinding> filtered = new ArrayList<>();
    Set<String> containerPaths = new HashSet<>();
    for (DockerVolumeBinding binding : bindings) {
      if (!containerPaths.contains(binding.getContainerPath())) {
        filtered.add(binding);
        containerPaths.add(binding.getContainerPath());
      }
    }
    DockerVolumeBinding[] bindings1 = filtered.toArray(new DockerVolumeBinding[filtered.size()]);

    return bindings1;
  }

  @NotNull
  public ProcessOutput executeRemoteProcess(@Nullable Project project, @NotNull String[] command, @Nullable String workingDir, @NotNull PythonRemoteInterpreterManager manager, @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData, @NotNull PyRemotePathMapper pathMapper, boolean askForSudo, boolean checkHelpers) throws ExecutionException, InterruptedException {
    PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());
    Map<String, String> env = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(env);

    ProcessOutput output;

    try {
      DockerComposeClient dockerComposeClient = createDockerComposeClient(data, project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerComposeClient.getDockerRuntime());
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // A no-restart policy keeps the one-off container from being restarted by compose once the
      // command exits.
      ComposeServiceRunCmd runServiceCmd =
        serviceClient.runServiceCmd()
                     .withConfigurationPath(data.getComposeFilePaths())
                     .withEnvs(data.getEnvs())
                     .withServiceName(data.getComposeServiceName())
                     .withCommand(commandWithWorkingDir.getFirst())
                     .withWorkingDir(commandWithWorkingDir.getSecond())
                     .withEnvironment(env)
                     .withSharedVolume(helpersSharedVolume)
                     .withRestartPolicy(RestartPolicy.noRestart());

      RemoteDockerApplicationRuntime serviceApplicationRuntime = runServiceCmd.exec();

      // Starts the service runtime and returns the process output it gathers.
      output = serviceApplicationRuntime.startAndGetOutput();
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      // Lets DockerUtil examine the cause with respect to InterruptedException; whatever it
      // returns is cast and rethrown.
      throw (UndeclaredThrowableException)DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }

    return output;
  }

  public String getFullInterpreterPath(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) throws ExecutionException, InterruptedException {
    return null;
  }

}
