/*
 * Runs Python skeleton-generation commands and source downloads inside a Docker Compose service
 * instead of as local processes. Each command is first extended by addUnbuffered and mapped to the
 * remote interpreter and working directory. It is then started with a compose run of the
 * configured service, which gets the helpers shared volume and a skeletons volume bound at
 * /opt/pycharm/skeletons. setupSkeletonsVolume asks the service for its effective user ID with `id
 * -u`, then runs chown as root on the volume so that user owns it. Connection data (account,
 * compose files, envs, service name) is read again from the SDK additional data on every call.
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
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteInterpreterCommandLineUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.skeletons.LineWiseProcessOutputListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGeneratorBase {
  /**
   * Returned by extractServiceUserId whenever the `id -u` run fails, prints nothing, or its last
   * line is not a number.
   */
  private static final String ROOT_USER_ID = "0"; // $NON-NLS

  public PyDockerComposeSkeletonGenerator(@Nullable Project project, @NotNull String skeletonsPath, @NotNull Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  @NotNull
  @Override
  protected ProcessOutput getProcessOutput(@NotNull String homePath,
                                           String @NotNull [] commandLine,
                                           @Nullable String stdin,
                                           @Nullable Map<String, String> extraEnv, int timeout) throws InvalidSdkException {
    // A null listener means output is only captured when the process ends, not streamed line by
    // line; extraEnv may also be null on this path.
    return runProcessWithOptionalLineOutputListener(homePath, Arrays.asList(commandLine), extraEnv, stdin, timeout, null);
  }

  @NotNull
  @Override
  protected ProcessOutput runProcessWithLineOutputListener(@NotNull String homePath,
                                                           @NotNull List<String> cmd,
                                                           @NotNull Map<String, String> env,
                                                           @Nullable String stdin,
                                                           int timeout,
                                                           @NotNull LineWiseProcessOutputListener listener)
    throws ExecutionException, InvalidSdkException {
    // Same path as getProcessOutput, but each output line is also handed to the listener as it
    // arrives.
    return runProcessWithOptionalLineOutputListener(homePath, cmd, env, stdin, timeout, listener);
  }

  private ProcessOutput runProcessWithOptionalLineOutputListener(@NotNull String path,
                                                                 @NotNull List<String> cmd,
                                                                 @Nullable Map<String, String> env,
                                                                 @Nullable String stdin,
                                                                 int timeout,
                                                                 @Nullable LineWiseProcessOutputListener listener)
    throws InvalidSdkException {
    // The extended form of the command is what gets mapped to container paths and what the failure
    // logs print.
    final String[] extendedCommandLine = addUnbuffered(path, ArrayUtil.toStringArray(cmd));
    try {
      // withRemove(true) deletes the one-off container once the command exits; withNoPty(true)
      // runs it without a pseudo-terminal, so output arrives as plain stdout and stderr streams.
      final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(env, extendedCommandLine)
        .withRemove(true)
        .withNoPty(true);
      final KillableColoredProcessHandler handler = serviceRunCmd.execute();
      // The adapter is attached before runProcess starts collecting output, so the listener sees
      // the same lines the runner captures.
      if (listener != null) {
        handler.addProcessListener(new LineWiseProcessOutputListener.Adapter(listener));
      }
      if (stdin != null) {
        // Stdin is sent once, as a single line, right after the container starts and before
        // waiting for output.
        sendLineToProcessInput(handler, stdin);
      }
      // Waits up to the timeout and returns the exit code together with the captured stdout and
      // stderr.
      return new CapturingProcessRunner(handler).runProcess(timeout);
    }
    catch (ProcessNotCreatedException e) {
      // This exception means the compose process could not be started at all, so the user is
      // notified in addition to the debug log.
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      // Service, IO and execution failures are only logged; both catch branches end by throwing
      // what propagateRecoverableException returns.
      throw propagateRecoverableException(e);
    }
  }

  @NotNull
  private ComposeServiceRunCmd buildDockerComposeRunCmd(@Nullable Map<String, String> extraEnv,
                                                        String @NotNull [] extendedCommandLine)
    throws ServerRuntimeException, RemoteSdkException, IOException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());
    // The pair holds the command rewritten for the container (first) and the working directory it
    // should run in (second).
    final Pair<String[], String> commandWithWorkingDir =
      PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper, extendedCommandLine, null, data.getInterpreterPath());

    RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    // The helpers shared volume is looked up on the same runtime that will run the service.
    final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
    // The skeletons volume name comes from prepareSkeletonsVolume and is bound at the fixed
    // container path that changeOwnerForVolume also uses.
    final String skeletonsVolume = prepareSkeletonsVolume();
    VolumesBuilder volumesBinds = VolumesBuilder.builder();
    volumesBinds.addBoundVolume("/opt/pycharm/skeletons", skeletonsVolume);
    // Remove and no-pty are left unset here and added by the caller; no restart keeps compose from
    // starting the one-off container again after it exits.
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

  @Override
  @NotNull
  protected String setupSkeletonsVolume() throws ExecutionException, ServerRuntimeException {
    final String volumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final String serviceName = data.getComposeServiceName();

    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    // Either the numeric ID printed by the service or the root ID "0" when that could not be read.
    String user = getServiceUser(dockerRuntime, data, serviceName);
    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for service \"" + serviceName + "\" is " + user + ", permissions setup for skeletons volume" +
                " \"" + volumeName + "\" required");
      // Ownership must be set before skeletons are written so the service user can write into the
      // volume.
      changeOwnerForVolume(dockerRuntime, data, user, volumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }

    // Returns the same name it got from getSkeletonsVolumeName; only the volume's ownership may
    // have changed.
    return volumeName;
  }

  private void changeOwnerForVolume(@NotNull RemoteDockerRuntime dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String volumeName) throws RemoteSdkException {
    try {
      final String serviceName = data.getComposeServiceName();
      VolumesBuilder volumesBinds = VolumesBuilder.builder();
      volumesBinds.addBoundVolume("/opt/pycharm/skeletons", volumeName);
      final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // The command is forced to run as root so it can change ownership to any UID, and -R also
      // covers files already in the volume.
      final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withUser("root")
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("chown", "-R", user, "/opt/pycharm/skeletons")
        .withVolumes(volumesBinds.build())
        .withRestartPolicy(RestartPolicy.noRestart());
      final ProcessOutput serviceOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      // A non-zero exit gives a permissions error, while IO and execution failures below are
      // wrapped with a change-owner message instead.
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException(PyDockerBundle.message("failed.to.change.permissions.for.skeletons.volume"));
      }
    }
    catch (IOException | ExecutionException e) {
      throw propagateRemoteSdkException(PyDockerBundle.message("failed.to.change.owner.skeletons.volume"), e);
    }
  }

  @NotNull
  private static String getServiceUser(@NotNull RemoteDockerRuntime dockerRuntime,
                                       @NotNull PyDockerComposeProcessConnectionData data,
                                       @NotNull String serviceName) throws ExecutionException {
    try {
      final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
      // No withUser here, so `id -u` runs as whatever user the compose file sets for the service,
      // which is the ID being looked up.
      final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("id", "-u");
      // Runs without a timeout and blocks until the one-off container exits.
      final ProcessOutput processOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      return extractServiceUserId(processOutput);
    }
    catch (IOException e) {
      // Only IOException is wrapped; an ExecutionException from execute or runProcess goes to the
      // caller as is.
      throw propagateRemoteSdkException(PyDockerBundle.message("failed.to.get.effective.user.for.compose.service"), e);
    }
  }

  /**
   * Always throws RemoteSdkException
   */
  @NotNull
  @Contract("_, _ -> fail")
  private static RemoteSdkException propagateRemoteSdkException(@NotNull @NlsContexts.DialogMessage String message, @NotNull Throwable t)
    throws RemoteSdkException {
    // When the cause has a non-empty localized message it is joined to the given message;
    // otherwise the given message is used alone. The RemoteSdkException return type lets callers
    // write `throw` even though this method never returns.
    String localizedMessageOfCause = t.getLocalizedMessage();
    if (StringUtil.isNotEmpty(localizedMessageOfCause)) {
      throw new RemoteSdkException(PyDockerBundle.message("remote.sdk.exception.message.with.cause", message, localizedMessageOfCause), t);
    }
    throw new RemoteSdkException(message, t);
  }

  @NotNull
  static String extractServiceUserId(@NotNull ProcessOutput processOutput) {
    // Example: stdout "Pulling...\n1000\n" is trimmed, the last line "1000" parses and "1000" is
    // returned; a last line of "abc" yields "0". Parsing as long and printing again normalizes
    // values such as "+1000" to "1000".
    if (processOutput.checkSuccess(LOG)) {
      final String stdout = processOutput.getStdout().trim();
      try (Scanner scanner = new Scanner(stdout)) {
        String lastLine;
        {
          // Only the last line is kept, so anything printed before the ID is ignored; stdout that
          // is empty after trimming leaves line null.
          String line = null;
          while (scanner.hasNextLine()) {
            line = scanner.nextLine();
          }
          lastLine = line;
        }
        if (lastLine == null) {
          LOG.debug("Docker Compose stdout of the command to get effective user ID is empty");
          return ROOT_USER_ID;
        }
        try {
          return String.valueOf(Long.parseLong(lastLine));
        }
        catch (NumberFormatException e) {
          LOG.debug("The last line of Docker Compose stdout does not contain effective user ID: " + lastLine);
          return ROOT_USER_ID;
        }
      }
    }
    // A failed run or non-zero exit falls back to root, which checkSuccess has already logged.
    return ROOT_USER_ID;
  }

  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    // Nothing is cached, so later changes to the SDK data are picked up on the next command.
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    // The same account is used for the runtime built in setupSkeletonsVolume and in
    // doDownloadSources.
    return RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());
  }

  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> map)
    throws IOException, RemoteSdkException, ServerRuntimeException {
    PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
    // /bin/true exits at once; the container exists only so that the given volumes are mounted and
    // can be copied from.
    final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand("/bin/true") // NON-NLS
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());
    final RemoteDockerApplicationRuntime serviceApplicationRuntime;
    try {
      // execDetached returns the name of the started container, which is then resolved to an
      // application runtime.
      final String containerName = runServiceCmd.execDetached();
      serviceApplicationRuntime = DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, containerName);
    }
    catch (RemoteSdkException e) {
      // RemoteSdkException is rethrown as it is; any other ExecutionException becomes a generic
      // download-failed error.
      throw e;
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException(PyDockerBundle.message("download.failed"));
    }
    // Copies srcRemotePath from the container into targetLocalDir and then removes the container,
    // passing the map and the account's machine along.
    serviceApplicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, map, data.getAccount().getMachine());
  }
}
