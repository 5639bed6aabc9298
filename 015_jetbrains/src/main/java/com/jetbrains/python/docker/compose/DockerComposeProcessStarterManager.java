/*
 * Starts and runs Python interpreter commands inside a Docker Compose service, for SDKs whose
 * remote connection type is Docker Compose. startRemoteProcess adapts a local command line for the
 * container: it patches the debugger, profiler and coverage parameter groups, converts paths and
 * the work directory, adds volume bindings, and hands a compose "up" command line to a
 * PyDockerComposeProcessHandler. executeRemoteProcess instead runs a compose "run" command, waits
 * for its captured output and fails unless the exit code is zero. Both read connection data from
 * the SDK's additional data and convert Docker failures into the platform's exception types.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.remote.PyDockerComposeProcessHandler;
import com.jetbrains.python.packaging.PyExecutionException;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeProcessStarterManager implements PyRemoteProcessStarterManager {
  private static final Logger LOG = Logger.getInstance(DockerComposeProcessStarterManager.class);

  @NotNull
  public static DockerComposeProcessStarterManager getInstance() {
    // EP_NAME is not declared in this class, so it comes from the implemented interface; the
    // lookup returns the registered extension of exactly this class.
    return EP_NAME.findExtension(DockerComposeProcessStarterManager.class);
  }

  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Compares by reference against the instance returned by getInstance, so only SDKs set up with
    // that exact credentials type are handled.
    return sdkAdditionalData.getRemoteConnectionType() ==
           DockerComposeCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public ProcessHandler startRemoteProcess(@Nullable final Project project,
                                           @NotNull final GeneralCommandLine commandLine,
                                           @NotNull final PythonRemoteInterpreterManager manager,
                                           @NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                           @NotNull final PyRemotePathMapper pathMapper) throws ExecutionException, InterruptedException {
    // Extra path mappings attached to the command line as user data. They may be null, and they
    // feed the volume bindings built further down.
    final PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    final PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
    final ParamsGroup exe_options = commandLine.getParametersList().getParamsGroup("Exe Options");

    // A command line without an "Exe Options" group is left as it is, and no unbuffered option is
    // added.
    if (exe_options != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exe_options);
    }

    final PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();
    final ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // Each tool group is patched only when it exists and has parameters, so runs without
    // debugging, profiling or coverage keep their arguments untouched.
    if ((debugParams != null) && debugParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchDebugParams(data.getHelpersPath(), dockerSocketProvider, debugParams);
    }

    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if ((profileParams != null) && profileParams.getParameters().size() > 0) {
      // Profiler and coverage patching receive the still-local work directory together with the
      // mapper, so they must run before the work directory is converted below.
      PySshCommandLineStateUtil.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profileParams,
                                                   commandLine.getWorkDirectory(), pathMapper);
    }

    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if ((coverageParams != null) && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil
        .patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), pathMapper);
    }

    PyCommandLineStateUtil.remap(data.getInterpreterPath(), commandLine, pathMapper);

    // From this point getWorkDirectory returns the remote path, and both the command array and
    // workingDir are read after the conversion.
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }
    final String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    final String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;

    // Bindings come from the additional mappings and, when a project is given, from its default
    // container settings.
    final VolumesBuilder volumesBinds = setupVolumeBinds(project, additionalMappings);

    // The pair holds the final command array in the first slot and the remote working directory in
    // the second; both are passed to the compose command.
    final Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(
      pathMapper, command, workingDir, data.getInterpreterPath());

    // The container environment is the command line's environment plus the unbuffered setting from
    // PythonEnvUtil.
    final Map<String, String> env = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(env);

    try {
      final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
      // Volumes are deduplicated by container path before they are attached, so each container
      // mount point is bound once and the earliest binding wins.
      final ComposeServiceUpCmd upServicesCmd =
        DockerComposeServiceClient.getInstance(dockerRuntime)
          .upServicesCmd()
          .withConfigurationPath(data.getComposeFilePaths())
          .withEnvs(data.getEnvs())
          .withServiceName(data.getComposeServiceName())
          .withEnvironment(env)
          .withCommand(commandWithWorkingDir.getFirst())
          .withWorkingDir(commandWithWorkingDir.getSecond())
          .withSharedVolume(helpersSharedVolume)
          .withVolumes(removeRepeatedContainerPaths(volumesBinds.build()));
      // The handler receives the built compose command line, the mapper and the socket provider
      // that was also used for the debugger and profiler patches.
      return new PyDockerComposeProcessHandler(upServicesCmd.buildCommandLine(), pathMapper, dockerSocketProvider);
    }
    catch (WrappedInternalServerErrorException e) {
      // Internal server errors from the Docker runtime are converted by DockerUtil into the
      // exception that gets thrown.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      // Server runtime and I/O failures are rethrown as remote SDK exceptions.
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  @NotNull
  public static VolumesBuilder setupVolumeBinds(@Nullable Project project,
                                                @Nullable PathMappingSettings additionalMappings) throws RemoteSdkException {
    // Without a project, no default container settings are used, so only additionalMappings
    // contribute; both arguments may be null.
    final DockerContainerSettings containerSettings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    return DockerProcessUtil.setupVolumesBinds(additionalMappings, containerSettings);
  }

  // Keeps only the first binding for each container path
  @NotNull
  public static DockerVolumeBinding[] removeRepeatedContainerPaths(@NotNull final DockerVolumeBinding[] bindings) {
    // The list keeps the input order and the set records container paths already taken. For
    // example, three bindings with container paths /app, /app and /data give the first and the
    // third, in that order. Host paths are not compared, and an empty input gives an empty array.
    final List<DockerVolumeBinding> filtered = new ArrayList<DockerVolumeBinding>();
    final Set<String> containerPaths = new HashSet<String>();
    for (final DockerVolumeBinding binding : bindings) {
      if (!containerPaths.contains(binding.getContainerPath())) {
        filtered.add(binding);
        containerPaths.add(binding.getContainerPath());
      }
    }
    return filtered.toArray(new DockerVolumeBinding[filtered.size()]);
  }

  /**
   * Runs a command to completion in the compose service and returns the captured output, throwing
   * if the exit code is missing or non-zero.
   */
  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project,
                                            @NotNull String[] command,
                                            @Nullable String workingDir,
                                            @NotNull PythonRemoteInterpreterManager manager,
                                            @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull PyRemotePathMapper pathMapper,
                                            boolean askForSudo,
                                            boolean checkHelpers) throws ExecutionException, InterruptedException {
    final PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    final Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(
      pathMapper, command, workingDir, data.getInterpreterPath()
    );
    // Only the unbuffered setting is passed as environment, because this method receives a bare
    // command array rather than a GeneralCommandLine.
    final Map<String, String> env = new HashMap<String, String>();
    PythonEnvUtil.setPythonUnbuffered(env);
    try {
      final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
      // Unlike the "up" command in startRemoteProcess, this "run" command removes its container,
      // uses no restart policy and adds no extra volume bindings.
      final ComposeServiceRunCmd runServiceCmd =
        DockerComposeServiceClient.getInstance(dockerRuntime)
          .runServiceCmd()
          .withConfigurationPath(data.getComposeFilePaths())
          .withEnvs(data.getEnvs())
          .withRemove(true)
          .withServiceName(data.getComposeServiceName())
          .withCommand(commandWithWorkingDir.getFirst())
          .withWorkingDir(commandWithWorkingDir.getSecond())
          .withEnvironment(env)
          .withSharedVolume(helpersSharedVolume)
          .withRestartPolicy(RestartPolicy.noRestart());
      final KillableColoredProcessHandler processHandler = runServiceCmd.execute();
      // The started process's command line is split back into an array only so that a failure
      // message can name the executable and its arguments.
      final String[] dockerCliCommandLine = ParametersList.parse(processHandler.getCommandLine());
      final CapturingProcessRunner processRunner = new CapturingProcessRunner(processHandler);
      // Collects the process output until it ends; the result is then checked for a zero exit
      // code.
      final ProcessOutput processOutput = processRunner.runProcess();

      return assertSuccessfulExecution(dockerCliCommandLine, processOutput);
    }
    catch (final ProcessNotCreatedException e) {
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(project, e);
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      // DockerUtil is asked to handle an InterruptedException cause of the wrapped exception, and
      // whatever it returns is rethrown as an UndeclaredThrowableException.
      throw (UndeclaredThrowableException)DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }
  }

  @NotNull
  private static ProcessOutput assertSuccessfulExecution(@NotNull String[] command,
                                                        @NotNull ProcessOutput processOutput) throws ExecutionException {
    // A missing exit code counts as a failure, just like a non-zero one.
    if (!processOutput.isExitCodeSet() || processOutput.getExitCode() != 0) {
      final List<String> commandList = Arrays.asList(command);
      final String executable = ContainerUtil.getFirstItem(commandList, "");
      // The first element becomes the executable and the rest become arguments. For example, a
      // command of four words gives one executable and three arguments, while an empty command
      // gives an empty executable name and no arguments.
      final List<String> arguments = commandList.isEmpty() ? Collections.<String>emptyList() : ContainerUtil.subList(commandList, 1);
      throw new PyExecutionException("docker-compose finished with exit code " + processOutput.getExitCode(),
                                     executable, arguments, processOutput);
    }
    return processOutput;
  }

  @Override
  public String getFullInterpreterPath(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) throws ExecutionException, InterruptedException {
    return null;
  }
}
