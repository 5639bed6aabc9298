/*
 * Runs Python commands inside Docker Compose services for remote interpreters, and runs compose
 * containers so that only one run per compose project proceeds at a time. startRemoteProcess
 * rewrites a local command line for the container: unbuffered output, debugger, profiler and
 * coverage parameters, and remote paths. It then brings the target service up with helper and
 * project volumes and wraps the resulting exec process in a process handler. executeRemoteProcess
 * does a one-off run of the service and returns its collected output. The
 * runDockerComposeContainer overloads share myBusyDockerComposeProjects, keyed by compose project
 * name, and always pair put with remove in a finally block.
 */
package com.jetbrains.python.docker.compose;

import com.github.dockerjava.api.model.RestartPolicy;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerContainerSettings;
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
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.concurrency.BlockingSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import com.jetbrains.python.docker.compose.service.DockerComposeServiceClient;
import com.jetbrains.python.docker.compose.service.commands.ComposeServiceRunCmd;
import com.jetbrains.python.docker.compose.service.commands.ComposeServiceUpCmd;
import com.jetbrains.python.docker.compose.service.commands.ComposeServiceUpCmdResult;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeProcessStarterManager implements PyRemoteProcessStarterManager {
  private static final Logger LOG = Logger.getInstance(DockerComposeProcessStarterManager.class);

  /**
   * Since we don't allow simultaneous execution of a single Docker Compose project we should keep track of started containers
   */
  private final BlockingSet<String> myBusyDockerComposeProjects = BlockingSet.newInstance();


  /**
   * Looks up the registered extension of exactly this class in the EP_NAME extension point, so
   * callers share the one registered instance and its busy-project set.
   */
  @NotNull
  public static
  DockerComposeProcessStarterManager getInstance() {
    return EP_NAME.findExtension(DockerComposeProcessStarterManager.class);
  }

  /**
   * Builds a fresh Docker runtime from the account in the connection data on every call; nothing
   * is cached, so each caller gets its own client.
   */
  @NotNull
  public static DockerComposeClient createDockerComposeClient(@NotNull PyDockerComposeProcessConnectionData data,
                                                              Project project) throws RemoteSdkException, ServerRuntimeException {
    return new DockerComposeClient(RemoteDockerRuntime.create(data.getAccount(), project));
  }

  /**
   * Compares by identity against the credentials-type singleton, so this manager only handles SDKs
   * whose connection type is Docker Compose.
   */
  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @Override
  @NotNull
  public PyRemoteProcessHandlerBase startRemoteProcess(@Nullable Project project,
                                                       @NotNull final GeneralCommandLine commandLine,
                                                       @NotNull PythonRemoteInterpreterManager manager,
                                                       @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                       @NotNull PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException {
    // Extra path mappings attached to the command line as user data; may be null, which
    // setupVolumeBinds accepts.
    PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    final PyDockerComposeProcessConnectionData data =
      PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
    // Only the "Exe Options" group gets the unbuffered flag, so interpreter output reaches the
    // handler as it is produced.
    final ParamsGroup exe_group = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exe_group != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exe_group);
    }
    final PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();
    final ParamsGroup debug_group = commandLine.getParametersList().getParamsGroup("Debugger");
    // Debugger, profiler and coverage groups are patched only when present and non-empty; an empty
    // group is left untouched.
    if (debug_group != null && debug_group.getParameters().size() > 0) {
      PyRemoteInterpreterManagerImpl.patchDebugParams(data.getHelpersPath(), dockerSocketProvider, debug_group);
    }
    final ParamsGroup profile_group = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profile_group != null && profile_group.getParameters().size() > 0) {
      // The profiler and coverage patches receive the still-local work directory, because it is
      // converted to a remote path only further down.
      PyRemoteInterpreterManagerImpl.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profile_group,
                                                        commandLine.getWorkDirectory(),
                                                        pathMapper);
    }
    final ParamsGroup coverage_group = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverage_group != null && coverage_group.getParameters().size() > 0) {
      PyRemoteInterpreterManagerImpl.patchCoverageParams(data.getInterpreterPath(), coverage_group,
                                                         commandLine.getWorkDirectory(),
                                                         pathMapper);
    }
    // Remapping of the command line happens after all group patches, so paths those patches insert
    // are rewritten to container paths too.
    PyRemoteInterpreterManagerImpl.remap(data.getInterpreterPath(), commandLine, pathMapper);
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // The command is snapshotted only after every rewrite above, so it reflects the patched and
    // remapped parameters.
    final String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    final String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;

    final VolumesBuilder volumesBinds = setupVolumeBinds(project, additionalMappings);

    // The pair's first element is the final container command and the second is the working
    // directory to use inside the container.
    final Pair<String[], String> commandWithWorkingDir = PyRemoteProcessUtil.buildRemoteCommandLine(
      pathMapper, command, workingDir, data.getInterpreterPath()
    );

    // The environment is copied into a new map, so adding the unbuffered variable does not change
    // the caller's command line.
    Map<String, String> env = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(env);

    final PyRemoteProcessHandler handler;
    try {
      final DockerComposeClient dockerComposeClient = createDockerComposeClient(data, project);
      // Mounts volumes from the helpers container so the helper scripts referenced by the patched
      // parameters exist inside the service container.
      final DockerVolumesFrom[] volumesFroms = PyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerComposeClient.getDockerRuntime());

      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // The up command combines the compose files, the compose env settings, the target service,
      // and the prepared command, working directory, environment and volumes.
      ComposeServiceUpCmd upServicesCmd = serviceClient.upServicesCmd().withConfigurationPath(data.getComposeFilePaths())
                                                       .withEnvs(data.getEnvs())
                                                       .withServiceName(data.getComposeServiceName())
                                                       .withEnvironment(env)
                                                       .withCommand(commandWithWorkingDir.getFirst())
                                                       .withWorkingDir(commandWithWorkingDir.getSecond())
                                                       .withVolumesFrom(volumesFroms)
                                                       .withVolumes(volumesBinds.build());
      // Brings the compose services up; the result exposes the exec process of the target service,
      // which becomes the process the IDE tracks.
      final ComposeServiceUpCmdResult result = upServicesCmd.exec();

      final DockerExecProcess process = result.getTargetServiceProcess();
      // The full interpreter path is resolved against the running process, then the handler is
      // built with the original command line and the path mapper.
      handler = PyRemoteProcessHandler.createProcessHandler(
        process, PyDockerProcessUtil.getFullInterpreterPath(data, process), commandLine, pathMapper, dockerSocketProvider
      );
    }
    catch (WrappedInternalServerErrorException e) {
      // Docker internal server errors and remote SDK failures are converted by DockerUtil into the
      // exception types this method declares.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return handler;
  }

  @NotNull
  private static VolumesBuilder setupVolumeBinds(@Nullable Project project,
                                                 @Nullable PathMappingSettings additionalMappings) throws RemoteSdkException {
    // Default container settings are read only when there is a project; with no project, null
    // settings are passed on.
    @Nullable DockerContainerSettings containerSettings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    return PyDockerProcessUtil.setupVolumesBinds(project, additionalMappings, containerSettings);
  }

  @Override
  public String getFullInterpreterPath(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData)
    throws ExecutionException, InterruptedException {
    return null;
  }

  /**
   * Runs the compose container under a modal, cancellable progress task and blocks until it
   * finishes, rethrowing the worker's checked exceptions on the calling thread.
   */
  @NotNull
  public ProcessOutput runDockerComposeContainer(@NotNull final Path configurationPath,
                                                 @NotNull final RemoteDockerApplicationRuntime applicationRuntime,
                                                 @NotNull final String taskTitle)
    throws InterruptedException, ServerRuntimeException, IOException {

    // Task.run cannot throw checked exceptions, so the output and any failure are passed out of
    // the task through these refs.
    final Ref<ProcessOutput> dockerComposeProcessOutputRef = Ref.create();
    final Ref<Exception> exceptionRef = Ref.create();
    final Task.Modal task = new Task.Modal(null, taskTitle, true) {

      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        // The worker thread is captured here because cancel() runs on another thread, where
        // Thread.currentThread() would name the wrong thread.
        final Thread currentThread = Thread.currentThread();
        if (indicator instanceof ProgressIndicatorEx) {
          // interrupt the worker thread when the task is cancelled
          ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
            @Override
            public void cancel() {
              currentThread.interrupt();
            }
          });
        }

        try {
          // Delegates to the private overload, which holds the busy mark for the compose project
          // while the container runs.
          final ProcessOutput output = runDockerComposeContainer(configurationPath, applicationRuntime);
          dockerComposeProcessOutputRef.set(output);
        }
        catch (InterruptedException | ServerRuntimeException | IOException e) {
          exceptionRef.set(e);
        }
      }
    };

    final ProgressManager progressManager = ProgressManager.getInstance();
    // If the caller already runs under a progress indicator, the task runs right here with it;
    // otherwise it is started on the event thread through invokeAndWait with any modality, and
    // this thread waits for it.
    if (progressManager.hasProgressIndicator()) {
      task.run(progressManager.getProgressIndicator());
    }
    else {
      ApplicationManager.getApplication().invokeAndWait(() -> progressManager.run(task), ModalityState.any());
    }
    // The stored exception is rethrown with its declared type, so an interruption from cancel()
    // reaches the caller as InterruptedException.
    if (!exceptionRef.isNull()) {
      final Exception e = exceptionRef.get();
      if (e instanceof InterruptedException) {
        throw (InterruptedException)e;
      }
      else if (e instanceof ServerRuntimeException) {
        throw (ServerRuntimeException)e;
      }
      else if (e instanceof IOException) {
        throw (IOException)e;
      }
    }
    return dockerComposeProcessOutputRef.get();
  }

  @NotNull
  private ProcessOutput runDockerComposeContainer(@NotNull final Path configurationPath,
                                                  final RemoteDockerApplicationRuntime applicationRuntime)
    throws InterruptedException, ServerRuntimeException, IOException {

    // The compose project name derived from the configuration path is the key, so runs of the same
    // project share one entry in the busy set.
    String currentContainerServiceName = DockerComposeConfigurationUtil.getDockerComposeProjectName(configurationPath);
    try {
      // The project stays marked busy for as long as startAndGetOutput blocks, and the finally
      // block releases it even when the start fails.
      myBusyDockerComposeProjects.put(currentContainerServiceName);
      return applicationRuntime.startAndGetOutput();
    }
    finally {
      myBusyDockerComposeProjects.remove(currentContainerServiceName);
    }
  }

  /**
   * Runs caller-supplied work under the same per-project busy mark, without a progress task; any
   * exception from the runnable propagates after the mark is released.
   */
  public void runDockerComposeContainer(@NotNull final Path configurationPath,
                                        @NotNull final Runnable runnable) {
    // The mark is taken before the try block, so the finally block removes it only after the put
    // has returned.
    String currentContainerServiceName = DockerComposeConfigurationUtil.getDockerComposeProjectName(configurationPath);
    myBusyDockerComposeProjects.put(currentContainerServiceName);
    try {
      runnable.run();
    }
    finally {
      myBusyDockerComposeProjects.remove(currentContainerServiceName);
    }
  }

  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project, @NotNull String[] command, @Nullable String workingDir,
                                            @NotNull PythonRemoteInterpreterManager manager,
                                            @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull PyRemotePathMapper pathMapper, boolean askForSudo, boolean checkHelpers)
    throws ExecutionException, InterruptedException {
    // Unlike startRemoteProcess, this path does not patch the command's parameter groups or bind
    // project volumes; it only builds the remote command for the interpreter.
    PyDockerComposeProcessConnectionData data =
      PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
    final Pair<String[], String> commandWithWorkingDir = PyRemoteProcessUtil.buildRemoteCommandLine(
      pathMapper, command, workingDir, data.getInterpreterPath()
    );

    // The environment starts empty apart from the unbuffered variable; no caller environment is
    // passed here.
    Map<String, String> env = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(env);
    try {
      final DockerComposeClient dockerComposeClient = createDockerComposeClient(data, project);
      final DockerVolumesFrom[] volumesFroms = PyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerComposeClient.getDockerRuntime());
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // A one-off run of the service with restart disabled, so the container is not restarted by
      // Docker after the command exits.
      final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
                                                              .withConfigurationPath(data.getComposeFilePaths())
                                                              .withEnvs(data.getEnvs())
                                                              .withServiceName(data.getComposeServiceName())
                                                              .withCommand(commandWithWorkingDir.getFirst())
                                                              .withWorkingDir(commandWithWorkingDir.getSecond())
                                                              .withEnvironment(env)
                                                              .withVolumesFrom(volumesFroms)
                                                              .withRestartPolicy(RestartPolicy.noRestart());
      final RemoteDockerApplicationRuntime serviceApplicationRuntime = runServiceCmd.exec();
      // exec creates the service's run; startAndGetOutput starts it and blocks until its output is
      // collected.
      return serviceApplicationRuntime.startAndGetOutput();
    }
    catch (WrappedInternalServerErrorException e) {
      // Errors are converted the same way as in startRemoteProcess, into the exception types this
      // method declares.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }
}
