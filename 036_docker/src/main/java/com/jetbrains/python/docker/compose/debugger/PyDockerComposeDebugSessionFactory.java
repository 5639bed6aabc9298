/*
 * Starts a Python debug run inside a Docker Compose service. executeDebuggingScript gives the
 * command-line state a process starter plus patchers, and the state later calls the starter with
 * the run configuration and the command line. startDockerComposeProcess then maps local paths to
 * container paths and patches the debugger, profiler and coverage parameter groups. It rebuilds
 * the command and working directory and brings the service up with the helpers volume, volume
 * binds and the debug server port published. The resulting container process is wrapped in a
 * remote process handler that reports termination.
 */
package com.jetbrains.python.docker.compose.debugger;

import com.intellij.docker.compose.DockerComposeClient;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmdResult;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.docker.debugger.PyDockerDebugSessionFactoryBase;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specializes the Docker debug session flow of the base class for SDKs configured with Docker
 * Compose credentials.
 */
public class PyDockerComposeDebugSessionFactory extends PyDockerDebugSessionFactoryBase {
  /**
   * Selects this factory only for SDKs whose credentials are of the Docker Compose type; the
   * comparison is done by the base class overload.
   */
  protected boolean appliesTo(@NotNull Sdk sdk) {
    return appliesTo(sdk, DockerComposeCredentialsType.getInstance());
  }

  @Override
  @NotNull
  protected ExecutionResult executeDebuggingScript(@NotNull PythonCommandLineState pyState,
                                                   @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                   @NotNull ExecutionEnvironment environment,
                                                   int serverPort) throws ExecutionException {

    final Project project = environment.getProject();
    final RunProfile profile = environment.getRunProfile();
    final Executor executor = environment.getExecutor();

    // The starter is not run here: pyState.execute receives it together with the patchers and
    // calls it later with the configuration and the command line.
    return pyState.execute(executor, createDockerComposeProcessStarter(project, remoteSdkAdditionalData, serverPort),
                           createCommandLinePatchers(project, pyState, profile, serverPort));
  }

  @NotNull
  private PythonCommandLineState.PythonProcessStarter createDockerComposeProcessStarter(@NotNull Project project,
                                                                                        @NotNull PyRemoteSdkAdditionalData additionalData,
                                                                                        int serverPort) {
    // The lambda captures project, SDK data and serverPort, because the starter interface only
    // passes the configuration and the command line.
    return (config, commandLine) -> startDockerComposeProcess(config, commandLine, project, additionalData, serverPort);
  }

  @NotNull
  protected ProcessHandler startDockerComposeProcess(@NotNull AbstractPythonRunConfiguration config,
                                                     @NotNull GeneralCommandLine commandLine,
                                                     @NotNull Project project,
                                                     @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                     int serverPort) throws ExecutionException {
    // May be null when the configuration has no mapping settings; appendBasicMappings receives it
    // as is and adds the SDK's basic mappings.
    PyRemotePathMapper pathMapper = createRemotePathMapper(config);
    PyRemotePathMapper extendedPathMapper = PyRemoteInterpreterManagerImpl.appendBasicMappings(project, pathMapper, remoteSdkAdditionalData);
    try {
      // Extra mappings attached to the command line as user data; they become volume binds below
      // and may be absent.
      PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);

      PyDockerComposeProcessConnectionData processConnectionData =
        PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(remoteSdkAdditionalData);
      // The unbuffered flag is added only when the command line has an "Exe Options" group.
      ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
      if (exeGroup != null) {
        PythonRemoteInterpreterManager.addUnbuffered(exeGroup);
      }
      PyRemoteSocketToLocalHostProvider dockerSocketProvider = processConnectionData.getPyRemoteSocketToLocalHostProvider();
      ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
      // Each group is patched only when it exists and is non-empty, so a plain run leaves
      // debugger, profiler and coverage arguments untouched.
      if (debugParams != null && debugParams.getParameters().size() > 0) {
        // Rewrites the debugger arguments against the helpers path inside the container instead of
        // the local one.
        PyDockerProcessUtil.patchDebugParams(processConnectionData.getHelpersPath(), debugParams);
      }
      ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
      if (profileParams != null && profileParams.getParameters().size() > 0) {
        // Profiler arguments also get the socket provider, so the profiler can connect back to the
        // IDE from the container.
        PySshCommandLineStateUtil.patchProfileParams(processConnectionData.getInterpreterPath(), dockerSocketProvider, profileParams,
                                                     commandLine.getWorkDirectory(), extendedPathMapper);
      }
      ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
      if (coverageParams != null && coverageParams.getParameters().size() > 0) {
        PySshCommandLineStateUtil.patchCoverageParams(processConnectionData.getInterpreterPath(), coverageParams,
                                                      commandLine.getWorkDirectory(), extendedPathMapper);
      }

      // Remapping must happen before the command is converted to an array, because that array is a
      // snapshot and later changes to commandLine would not reach it.
      PyCommandLineStateUtil.remap(processConnectionData.getInterpreterPath(), commandLine, extendedPathMapper);
      if (commandLine.getWorkDirectory() != null) {
        // The local work directory is replaced by its container path; a null directory is left
        // unset.
        commandLine.setWorkDirectory(extendedPathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
      }
      // Taken after all patching and remapping, so it holds the final container-side command.
      String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
      String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath(): null;
      VolumesBuilder volumesBinds = DockerComposeProcessStarterManager.setupVolumeBinds(project, additionalMappings);

      // The pair's first element is the command to run and the second the working directory; both
      // feed the up command below.
      Pair<String[], String> commandWithWorkingDir =
        RemoteProcessUtil.buildRemoteCommandLine(extendedPathMapper, command, workingDir, processConnectionData.getInterpreterPath());

      // Works on a new map built from the command line's environment, so the unbuffered setting
      // goes to the container only through this map.
      Map<String, String> env = ContainerUtil.newHashMap(commandLine.getEnvironment());
      PythonEnvUtil.setPythonUnbuffered(env);

      final PyRemoteProcessHandlerBase processHandler;
      try {
        DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(processConnectionData, project);

        // Obtained from the runtime of the compose client so the helper scripts referenced by the
        // patched debugger arguments exist in the container.
        SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerComposeClient.getDockerRuntime());

        DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
        ComposeServiceUpCmd upServicesCmd = serviceClient.upServicesCmd()
          .withConfigurationPath(processConnectionData.getComposeFilePaths())
          .withEnvs(processConnectionData.getEnvs())
          .withServiceName(processConnectionData.getComposeServiceName())
          .withEnvironment(env)
          .withCommand(commandWithWorkingDir.getFirst())
          .withWorkingDir(commandWithWorkingDir.getSecond())
          .withSharedVolume(helpersSharedVolume)
          .withVolumes(DockerComposeProcessStarterManager.removeRepeatedContainerPaths(volumesBinds.build()))
          .withPorts(Collections.singletonList(new DockerComposePort("0.0.0.0", serverPort, serverPort)));

        // Starting the service can fail with the Docker or I/O errors caught below, which are
        // turned into the exception types this method may throw.
        ComposeServiceUpCmdResult result = upServicesCmd.exec();

        DockerExecProcess process = result.getTargetServiceProcess();
        // The full interpreter path is resolved against the started process, and the same path
        // mapper and socket provider used for patching go to the handler.
        processHandler = PyRemoteProcessHandler.createProcessHandler(process,
                                                                     PyDockerProcessUtil.getFullInterpreterPath(processConnectionData,
                                                                                                                process), commandLine,
                                                                     extendedPathMapper, dockerSocketProvider);
      }
      catch (WrappedInternalServerErrorException e) {
        // Converted by DockerUtil into an exception the caller can handle instead of the wrapped
        // server error.
        throw DockerUtil.propagateInternalServerErrorException(e);
      }
      catch (ServerRuntimeException | IOException e) {
        // Server and I/O failures are converted the same way, as remote SDK errors.
        throw DockerUtil.propagateRemoteSdkException(e);
      }
      // Attached before returning so the process exit is reported once the container process ends.
      ProcessTerminatedListener.attach(processHandler);

      return processHandler;
    }
    catch (InterruptedException e) {
      // An interruption anywhere in the setup surfaces as an execution failure of this run.
      throw new ExecutionException(e);
    }
  }

  @Nullable
  private static PyRemotePathMapper createRemotePathMapper(AbstractPythonRunConfiguration config) {
    // Without mapping settings there is nothing user-defined to map, so the caller gets null.
    if (config.getMappingSettings() == null) return null;

    return PyRemotePathMapper.fromSettings(config.getMappingSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
  }

  /**
   * Adds nothing to the command line; the compose path exposes the debug server port through the
   * port mapping in startDockerComposeProcess instead.
   */
  @Override
  protected void configureExtraDebugParameters(@NotNull Project project, int serverLocalPort, @NotNull GeneralCommandLine cmd) {
  }
}
