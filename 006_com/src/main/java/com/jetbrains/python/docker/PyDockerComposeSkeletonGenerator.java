/*
 * Generates Python skeletons for an SDK whose interpreter runs as a Docker Compose service. Each
 * step starts a one-off container of the configured service, built from the compose files, env
 * settings and service name in the SDK's connection data. getProcessOutput runs the generator
 * command with the helpers container's volumes and the skeletons volume mounted at the remote
 * skeletons path, and returns its output. setupSkeletonsVolume first checks which user the service
 * runs as and, if one is set, hands the volume to that user through a root container.
 * doDownloadSources copies the generated skeletons back to the local machine.
 */
package com.jetbrains.python.docker;

import com.github.dockerjava.api.model.RestartPolicy;
import com.google.common.base.Joiner;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.jetbrains.python.docker.compose.DockerComposeClient;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.docker.compose.service.DockerComposeServiceClient;
import com.jetbrains.python.docker.compose.service.commands.ComposeServiceRunCmd;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.sdk.InvalidSdkException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGenerator {
  public PyDockerComposeSkeletonGenerator(@Nullable Project project, @NotNull final String skeletonsPath, @NotNull Sdk sdk)
    throws ExecutionException {
    super(project, skeletonsPath, sdk);
  }

  @Override
  protected ProcessOutput getProcessOutput(String binaryPath, final String[] arguments, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    // The binary and arguments are wrapped by addUnbuffered; this same array is what the failure
    // log prints.
    final String[] launcherCmdLine = addUnbuffered(binaryPath, arguments);
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    // Without the remote interpreter manager nothing runs, and the method ends in the
    // InvalidSdkException below.
    if (manager != null) {
      try {
        final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
        // Maps local paths to container paths, then splits the result into the command array and
        // the working directory, using the interpreter path from the connection data.
        PyRemotePathMapper pathMapper = createPathMappings(myProject, manager, getRemoteSdkAdditionalData());
        Pair<String[], String> commandWithWorkingDir =
          PyRemoteProcessUtil.buildRemoteCommandLine(pathMapper, launcherCmdLine, null, data.getInterpreterPath());

        DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
        // Mounts the volumes of the helpers container, found through the compose client's Docker
        // runtime.
        final DockerVolumesFrom[] volumesFrom = PyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerComposeClient.getDockerRuntime());

        // The returned volume name is bound at the remote skeletons path, so whatever the
        // generator writes there lands in that volume.
        String skeletonsVolumeName = prepareSkeletonsVolume();
        VolumesBuilder volumesBinds = VolumesBuilder.builder();
        volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolumeName);

        DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);

        // extraEnv goes into the container environment, separately from the compose env settings;
        // the no-restart policy keeps the one-off container from being restarted after the command
        // exits.
        ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
          .withConfigurationPath(data.getComposeFilePaths())
          .withEnvs(data.getEnvs())
          .withServiceName(data.getComposeServiceName())
          .withCommand(commandWithWorkingDir.getFirst())
          .withWorkingDir(commandWithWorkingDir.getSecond())
          .withEnvironment(extraEnv)
          .withVolumesFrom(volumesFrom)
          .withVolumes(volumesBinds.build())
          .withRestartPolicy(RestartPolicy.noRestart());
        final RemoteDockerApplicationRuntime serviceContainerRuntime = runServiceCmd.exec();
        // Starts the container and waits until its output has been collected.
        return serviceContainerRuntime.startAndGetOutput();
      }
      catch (ServerRuntimeException | IOException | RemoteSdkException | InterruptedException e) {
        // All four caught failure types are logged with the joined command line and rethrown
        // through propagateRecoverableException.
        LOG.debug("Unable to execute command ", Joiner.on(" ").join(launcherCmdLine), e);
        throw propagateRecoverableException(e);
      }
    }
    throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
  }

  @NotNull
  @Override
  protected String setupSkeletonsVolume() throws RemoteSdkException, InterruptedException, ServerRuntimeException {
    final String skeletonsVolumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final String serviceName = data.getComposeServiceName();

    DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
    // An empty or null user means the service runs as the image's default user, treated here as
    // root, so no ownership change is made.
    String serviceUser = getServiceUser(dockerComposeClient, data, serviceName);
    if (!StringUtil.isEmpty(serviceUser)) {
      LOG.debug("User for service \"" + serviceName + "\" is " + serviceUser + ", permissions setup for skeletons volume \"" + skeletonsVolumeName + "\" required");
      changeOwnerForVolume(dockerComposeClient, data, serviceUser, skeletonsVolumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }
    assert skeletonsVolumeName != null;
    return skeletonsVolumeName;
  }

  private void changeOwnerForVolume(@NotNull DockerComposeClient dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String skeletonsVolumeName) throws RemoteSdkException, InterruptedException {
    try {
      final String serviceName = data.getComposeServiceName();
      VolumesBuilder volumesBinds = VolumesBuilder.builder();
      volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolumeName);

      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // The container runs as root whatever the service's own user is, so chown can hand files to
      // another user. For example, a service declared with user 1000 ends up owning every file
      // under the mounted skeletons path.
      ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
                                             .withConfigurationPath(data.getComposeFilePaths())
                                             .withEnvs(data.getEnvs())
                                             .withUser("root")
                                             .withServiceName(serviceName)
                                             .withCommand("chown", "-R", user, getRemoteSkeletonsPath())
                                             .withVolumes(volumesBinds.build())
                                             .withRestartPolicy(RestartPolicy.noRestart());
      final RemoteDockerApplicationRuntime serviceContainer = runServiceCmd.exec();

      ProcessOutput serviceOutput = serviceContainer.startAndGetOutput();

      // A run that checkSuccess does not accept becomes a RemoteSdkException.
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change permissions for skeletons volume");
      }
    }
    catch (IOException | ServerRuntimeException e) {
      // IO and server failures are wrapped with the cause kept; InterruptedException passes
      // through unchanged.
      throw new RemoteSdkException("Failed to change owner of skeletons volume", e);
    }
  }

  @Nullable
  private static String getServiceUser(@NotNull DockerComposeClient dockerComposeClient,
                                       @NotNull PyDockerComposeProcessConnectionData data,
                                       @NotNull String serviceName) throws RemoteSdkException, InterruptedException {
    try {
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      // No command, volumes or restart policy are set: the container exists only to be inspected
      // for its configured user.
      ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withServiceName(serviceName);
      final RemoteDockerApplicationRuntime serviceApplicationRuntime = runServiceCmd.exec();
      try {
        return serviceApplicationRuntime.inspect().getUser();
      }
      finally {
        // The finally removes the container and its volumes whether or not inspect succeeds, so
        // the probe leaves nothing behind.
        serviceApplicationRuntime.removeContainerWithVolumes();
      }
    }
    catch (IOException | ServerRuntimeException e) {
      // Wraps with an empty message; the cause carries the detail.
      throw new RemoteSdkException("", e);
    }
  }


  /**
   * Each compose step derives the connection data again from the SDK's additional data rather than
   * caching it.
   */
  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    final PyDockerComposeProcessConnectionData pyDockerComposeProcessConnectionData = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
    assert pyDockerComposeProcessConnectionData != null;
    return pyDockerComposeProcessConnectionData;
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    final PyDockerComposeProcessConnectionData processConnectionData = getProcessConnectionData();
    // The plain Docker runtime is built from the compose connection's Docker account, which is
    // resolved by name in PyBaseDockerProcessConnectionData.getAccount.
    final RemoteDockerRuntime docker = RemoteDockerRuntime.create(processConnectionData.getAccount(), myProject);
    assert docker != null;
    return docker;
  }

  @Override
  protected void doDownloadSources(@NotNull String sdkSkeletonsPath,
                                   @NotNull File superSkeletonsDir,
                                   @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> env) throws IOException, RemoteSdkException, ServerRuntimeException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
    DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
    // /bin/true exits at once; the container only holds the bound volumes so that their contents
    // can be copied out.
    ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand("/bin/true")
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());
    final RemoteDockerApplicationRuntime serviceApplicationRuntime;
    try {
      serviceApplicationRuntime = runServiceCmd.exec();
    }
    catch (InterruptedException e) {
      // Interruption is converted to a RemoteSdkException without the original exception as its
      // cause.
      throw new RemoteSdkException("Download interrupted");
    }
    // Copies sdkSkeletonsPath from the container into superSkeletonsDir and then removes the
    // container, using the machine set on the Docker account.
    serviceApplicationRuntime.downloadDirectoryAndRemove(sdkSkeletonsPath, superSkeletonsDir, env, data.getAccount().getMachine());
  }
}
