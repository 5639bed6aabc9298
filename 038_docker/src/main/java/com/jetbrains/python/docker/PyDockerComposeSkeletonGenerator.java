/*
 * Generates Python skeletons for an SDK whose interpreter runs inside a Docker Compose service.
 * Plain commands run as one-off `run` containers that are removed when they finish. Skeleton
 * generation instead reuses one long-lived container kept alive by an idle helper script; it is
 * created lazily under the base class's lock, cached there, and each module's generator command is
 * exec'd into it. The skeletons volume is bound at the remote skeletons path, and when the service
 * reports a non-empty user id, a root container chowns that path to it. Sources are downloaded
 * from a detached container running `/bin/true`, which is removed after copying.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGeneratorBase {
  /**
   * Fallback user id returned by extractServiceUserId whenever a usable id can't be read from the
   * command output.
   */
  private static final String ROOT_USER_ID = "0";
  private static final String IDLE_SCRIPT = "idle.py";
  /**
   * Passed to the idle script as its argument and also searched for in the container output, so
   * createIdleContainer knows the container is up.
   */
  private static final String IDLE_SCRIPT_STARTED_MESSAGE = "Idle script started";

  public PyDockerComposeSkeletonGenerator(@Nullable Project project, @NotNull String skeletonsPath, @NotNull Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  /**
   * Runs the command once in a fresh service container and captures its output within the timeout.
   * ProcessNotCreatedException is a subclass of ExecutionException, so it is caught first to add
   * the Compose failure notification before being wrapped like the other errors.
   */
  @NotNull
  @Override
  protected ProcessOutput getProcessOutput(@NotNull String homePath,
                                           @NotNull String[] commandLine,
                                           @Nullable Map<String, String> extraEnv,
                                           int timeout) throws InvalidSdkException {
    final String[] extendedCommandLine = addUnbuffered(homePath, commandLine);
    ProcessOutput output;
    try {
      // Remove is added here rather than in buildDockerComposeRunCmd so that createIdleContainer
      // can also set a container name on the same builder.
      final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(extraEnv, extendedCommandLine).withRemove(true);
      output = new CapturingProcessRunner(serviceRunCmd.execute()).runProcess(timeout);
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
    return output;
  }

  /**
   * Translates local paths in the command to container paths through the SDK path mappings, which
   * also yields the working directory. Mounts the helpers shared volume and binds the skeletons
   * volume, with restart disabled so a finished container stays stopped. extraEnv may be null.
   */
  @NotNull
  private ComposeServiceRunCmd buildDockerComposeRunCmd(@Nullable Map<String, String> extraEnv, @NotNull String[] extendedCommandLine)
    throws ServerRuntimeException, RemoteSdkException, IOException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());
    final Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(
      pathMapper, extendedCommandLine, null, data.getInterpreterPath()
    );
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
    // The returned name is bound below at the remote skeletons path.
    final String skeletonsVolume = prepareSkeletonsVolume();
    final VolumesBuilder volumesBinds = VolumesBuilder.builder();

    // Bind the volume to the container
    volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolume);

    return DockerComposeServiceClient.getInstance(dockerRuntime)
      .runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand(commandWithWorkingDir.first)
      .withWorkingDir(commandWithWorkingDir.second)
      .withEnvironment(extraEnv)
      .withSharedVolume(helpersSharedVolume)
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());
  }

  /**
   * The container name is derived from the hash of the SDK home path, so the same SDK always maps
   * to the same name; for example, a hash of -123 gives "skeleton_generator_-123". A container
   * left under that name is removed first so the new run doesn't clash with it. The method starts
   * the idle script, blocks until it prints the start message or the process ends, then returns a
   * handle found by name.
   */
  @NotNull
  private RemoteDockerApplicationRuntime createIdleContainer(@NotNull String binaryPath)
    throws ServerRuntimeException, ExecutionException, IOException {
    final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    final String containerName = "skeleton_generator_" +
                                 FileUtil.toSystemIndependentName(getSdk().getHomePath()).hashCode();
    final RemoteDockerApplicationRuntime obsoleteContainer = dockerRuntime.findContainerByName(containerName);
    if (obsoleteContainer != null) {
      LOG.debug("Obsolete skeleton generation container " + containerName + " found and it will be removed");
      obsoleteContainer.removeContainer();
    }
    LOG.debug("Preparing idle container " + containerName + " for skeleton generation");
    // Interpreter, idle helper script and the message the script echoes once it is running.
    final String[] commandLine = {binaryPath, PythonHelpersLocator.getHelperPath(IDLE_SCRIPT), IDLE_SCRIPT_STARTED_MESSAGE};
    final String parentDir = new File(binaryPath).getParent();
    final String[] extendedCommandLine = addUnbuffered(parentDir, commandLine);
    // Unbuffered output lets the start message reach the listener as soon as it is printed, not
    // when a buffer fills.
    Map<String, String> env = PythonEnvUtil.setPythonUnbuffered(new HashMap<>());
    final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(env, extendedCommandLine)
      .withName(containerName)
      .withRemove(true);
    final KillableColoredProcessHandler processHandler = serviceRunCmd.execute();
    // A count of one lets whichever comes first release the wait: the start message or process
    // termination.
    final CountDownLatch latch = new CountDownLatch(1);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        latch.countDown();
      }
    });
    processHandler.addColoredTextListener((text, attributes) -> {
      if (text.contains(IDLE_SCRIPT_STARTED_MESSAGE)) {
        latch.countDown();
      }
    });
    // Notification starts only after both listeners are attached, so neither the message nor
    // termination can be missed.
    processHandler.startNotify();
    try {
      LOG.debug("Waiting for the " + IDLE_SCRIPT_STARTED_MESSAGE + " message from the container " + containerName);
      // No timeout: this blocks until one of the two listeners fires.
      latch.await();
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
    // The latch cannot tell which event released it, so termination is checked here to tell a
    // crash apart from a successful start.
    if (processHandler.isProcessTerminated()) {
      throw new ExecutionException("The docker-compose process terminated unexpectedly: " + processHandler.getCommandLine());
    }
    // Looked up again by name because exec needs the container runtime, not the compose process
    // handler.
    final RemoteDockerApplicationRuntime container = dockerRuntime.findContainerByName(containerName);
    if (container == null) {
      throw new ExecutionException("Skeleton generation container " + containerName + " could not be found");
    }
    return container;
  }

  /**
   * The container check and creation happen under one lock, so concurrent callers create only one
   * idle container and the others wait for it. The generator command is then built, rewritten with
   * the path mappings, and exec'd in the shared container, which is not removed afterwards.
   */
  @Nullable
  @Override
  public ProcessOutput runSkeletonGeneration(@NotNull String modname,
                                             @Nullable String modfilename,
                                             @Nullable List<String> assemblyRefs,
                                             @NotNull String binaryPath,
                                             @Nullable String extraSyspath) throws InvalidSdkException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    try {
      RemoteDockerApplicationRuntime skeletonGenerationContainer;
      synchronized (getSkeletonGenerationContainerLock()) {
        skeletonGenerationContainer = getSkeletonGenerationContainer();
        if (skeletonGenerationContainer == null) {
          skeletonGenerationContainer = createIdleContainer(binaryPath);
          setSkeletonGenerationContainer(skeletonGenerationContainer);
        }
      }
      // The interpreter's parent directory serves as the home path for addUnbuffered, as in
      // createIdleContainer.
      final String parentDir = new File(binaryPath).getParent();
      final List<String> commandLine = buildSkeletonGeneratorCommandLine(modname, modfilename, assemblyRefs, binaryPath, extraSyspath);
      final String[] extendedCommandLine = addUnbuffered(parentDir, ArrayUtil.toStringArray(commandLine));
      final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());
      final Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(
        pathMapper, extendedCommandLine, null, data.getInterpreterPath()
      );
      // Only the mapped command is passed to exec; the working directory from the mapping is not
      // used here.
      return skeletonGenerationContainer.exec(commandWithWorkingDir.first);
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  /**
   * Prepares the skeletons volume for the Compose service: if the service user
   * could be determined, ownership of the skeletons directory is changed to that user.
   *
   * @return name of the volume to bind
   * @throws ExecutionException      if the volume can't be prepared
   * @throws ServerRuntimeException  if connection to the Docker instance can't be established
   */
  @NotNull
  @Override
  protected String setupSkeletonsVolume() throws ExecutionException, ServerRuntimeException {
    final String volumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final String serviceName = data.getComposeServiceName();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    // Runs `id --user` in the service as its configured user; a failed or unreadable result comes
    // back as "0".
    final String user = getServiceUser(dockerRuntime, data, serviceName);
    final boolean serviceHasNotDefaultUser = StringUtil.isNotEmpty(user);
    if (serviceHasNotDefaultUser) {
      LOG.debug("User for service \"" + serviceName + "\" is " + user + ", " +
                "permissions setup for skeletons volume \"" + volumeName + "\" required");
      // Without this, a non-root service user might be unable to write skeletons into the volume.
      changeOwnerForVolume(dockerRuntime, data, user, volumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }
    return volumeName;
  }

  /**
   * Runs the service once as root, so `chown -R` is permitted whatever user the service normally
   * runs as, and recursively hands the skeletons path to the given user. Both a non-zero exit and
   * an I/O or execution failure become RemoteSdkException.
   */
  private void changeOwnerForVolume(@NotNull RemoteDockerRuntime dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String volumeName) throws RemoteSdkException {
    try {
      final String serviceName = data.getComposeServiceName();
      final VolumesBuilder volumesBinds = VolumesBuilder.builder();

      // The volume is bound at the same remote path that the generator later writes to, so the
      // ownership change applies to the volume contents.
      volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), volumeName);
      final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.getInstance(dockerComposeClient)
        .runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withUser("root")
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("chown", "-R", user, getRemoteSkeletonsPath())
        .withVolumes(volumesBinds.build())
        .withRestartPolicy(RestartPolicy.noRestart());

      final ProcessOutput serviceOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change permissions for skeletons volume");
      }
    }
    catch (IOException | ExecutionException e) {
      throw new RemoteSdkException("Failed to change owner of skeletons volume", e);
    }
  }

  /**
   * No user override is set, so `id --user` reports the effective user id that the service runs
   * with. Only IOException is wrapped here; execution failures propagate as declared.
   */
  @NotNull
  private static String getServiceUser(@NotNull RemoteDockerRuntime dockerRuntime,
                                       @NotNull PyDockerComposeProcessConnectionData data,
                                       @NotNull String serviceName) throws ExecutionException {
    try {
      final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.getInstance(dockerRuntime)
        .runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("id", "--user");

      final ProcessOutput processOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      return extractServiceUserId(processOutput);
    }
    catch (IOException e) {
      throw new RemoteSdkException("Failed to get effective user for docker-compose service", e);
    }
  }

  /**
   * Takes the last line of the stdout as the user ID.
   *
   * @param processOutput process output after the execution of a command
   * @return User ID extracted from the stdout of the process or "0" if unapplicable
   */
  @NotNull
  static String extractServiceUserId(@NotNull ProcessOutput processOutput) {
    final String defaultUser = ROOT_USER_ID;

    // A failed command (for example, a non-zero exit) falls back to root.
    if (!processOutput.checkSuccess(LOG)) return defaultUser;

    // The Scanner keeps only the final line, because Compose may print its own progress lines
    // before the command output. For example, stdout "Creating network\n1000\n" gives "1000".
    final String stdout = processOutput.getStdout().trim();
    try (Scanner scanner = new Scanner(stdout)) {
      String lastLine = null;
      while (scanner.hasNextLine()) {
        lastLine = scanner.nextLine();
      }
      // Null here means stdout was empty or all whitespace.
      if (lastLine == null) {
        LOG.debug("Docker Compose stdout of the command to get effective user ID is empty");
        return defaultUser;
      }
      try {
        // Parsing and re-formatting normalises the number, so "01000" becomes "1000". A line like
        // "uid=1000" fails to parse and yields "0".
        return String.valueOf(Long.parseLong(lastLine));
      }
      catch (NumberFormatException e) {
        LOG.debug("The last line of Docker Compose stdout does not contain effective user ID: " + lastLine);
        return defaultUser;
      }
    }
  }

  /**
   * Read from the SDK additional data on each call, not cached.
   */
  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
  }

  /**
   * Used by createIdleContainer; it targets the same Docker account as the compose connection
   * data.
   */
  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    return RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());
  }

  /**
   * Downloads sources from a detached Compose service container, which is removed afterwards.
   */
  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> labels) throws IOException, RemoteSdkException, ServerRuntimeException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
    // `/bin/true` exits immediately, so the container exists only to carry the mounted volumes
    // whose content is copied out.
    final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand("/bin/true")
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());

    final RemoteDockerApplicationRuntime serviceApplicationRuntime;
    try {
      // Detached execution returns the container name, which is resolved to a runtime handle for
      // the download.
      final String containerName = runServiceCmd.execDetached();
      serviceApplicationRuntime = DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, containerName);
    }
    catch (RemoteSdkException e) {
      throw e;
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException("Download failed");
    }
    // Copies srcRemotePath into targetLocalDir and then removes the container. The account's
    // machine is passed along with the labels.
    serviceApplicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, labels, data.getAccount().getMachine());
  }
}
