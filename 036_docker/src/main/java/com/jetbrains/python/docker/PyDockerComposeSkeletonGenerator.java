/*
 * Runs skeleton generation and source downloads inside one-off containers of the docker-compose
 * service named in the SDK's remote data, rather than in a standalone container. Each method reads
 * the compose files, environment, service name and account from the SDK's additional data afresh
 * and builds a compose client from them, so this class keeps no connection state of its own.
 * createContainer wraps the translated interpreter command in a run of the service, with the
 * helpers volume and the skeletons volume mounted. setupSkeletonsVolume probes the user the
 * service runs as in a throwaway container and, for a non-root user, runs a root container that
 * changes the owner of the skeletons volume.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.compose.DockerComposeClient;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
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
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.sdk.InvalidSdkException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGenerator {

  public PyDockerComposeSkeletonGenerator(@Nullable Project project, @NotNull String skeletonsPath, @NotNull Sdk sdk)
    throws ExecutionException {
    super(project, skeletonsPath, sdk);
  }

  @NotNull
  @Override
  protected RemoteDockerApplicationRuntime createContainer(@NotNull String[] extendedCommandLine,
                                                           @Nullable Map<String, String> extraEnv)
    throws InvalidSdkException {
    // The manager can be null. That case goes to the else branch, which fails with an
    // InvalidSdkException instead of starting anything.
    final PythonRemoteInterpreterManager remoteInterpreterManager = PythonRemoteInterpreterManager.getInstance();

    if (remoteInterpreterManager != null) {
      try {
        final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
        final PyRemotePathMapper remotePathMapper = createPathMappings(myProject, remoteInterpreterManager, getRemoteSdkAdditionalData());
        // The interpreter path from the compose data is passed as the interpreter. In the returned
        // pair, the first value is the translated command array and the second is the working
        // directory, used below as withCommand and withWorkingDir.
        final Pair<String[], String> remoteData =
          RemoteProcessUtil.buildRemoteCommandLine(remotePathMapper, extendedCommandLine, null, data.getInterpreterPath());
        final DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
        // The helpers volume is looked up through the compose client's own Docker runtime, so it
        // belongs to the same daemon that will run the service.
        final SharedVolume helpersSharedVolume =
          PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerComposeClient.getDockerRuntime());
        // The named skeletons volume is bound at the remote skeletons path, so whatever the
        // generator writes there outlives the one-off container.
        final String skeletonsVolumeName = prepareSkeletonsVolume();
        //noinspection deprecation
        final VolumesBuilder volumesBinds = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolumeName);
        final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
        final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
          .withConfigurationPath(data.getComposeFilePaths())
          .withEnvs(data.getEnvs())
          .withServiceName(data.getComposeServiceName())
          .withCommand(remoteData.getFirst())
          .withWorkingDir(remoteData.getSecond())
          .withEnvironment(extraEnv)
          .withSharedVolume(helpersSharedVolume)
          .withVolumes(volumesBinds.build())
          .withRestartPolicy(RestartPolicy.noRestart());
        // The returned runtime is handed to the caller, which then owns the container.
        return runServiceCmd.exec();
      }
      catch (ServerRuntimeException | IOException | RemoteSdkException | InterruptedException e) {
        LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
        // The helper's result is thrown here, so every caught failure leaves this method as an
        // exception and never as a null runtime.
        throw propagateRecoverableException(e);
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
    }
  }

  /**
   * The service executed inside the container from the docker-compose sdk may run as a user other than root.
   * In that case the owner of the skeletons volume is changed to that user so the service can write skeletons.
   */
  @NotNull
  @Override
  protected String setupSkeletonsVolume()
    throws RemoteSdkException, InterruptedException, ServerRuntimeException {

    final String volumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final String serviceName = data.getComposeServiceName();
    final DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
    // A user set on the service or its image can stop the process from writing into the skeletons
    // volume mounted at the remote path.
    final String user = getServiceUser(dockerComposeClient, data, serviceName);

    // A null or empty user means no user was configured, which the logs treat as root, so no
    // ownership change is made.
    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for service \"" + serviceName + "\" is " + user + ", permissions setup for skeletons volume \"" + volumeName +
                "\" required");
      changeOwnerForVolume(dockerComposeClient, data, user, volumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }

    return volumeName;
  }

  /**
   * Starts a separate container of the same service with the volume bound at the remote skeletons
   * path, and recursively gives that path to the service's user. A non-zero or failed run becomes
   * a RemoteSdkException. I/O and server errors are wrapped the same way.
   */
  private void changeOwnerForVolume(@NotNull DockerComposeClient dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String volumeName) throws RemoteSdkException,
                                                                       InterruptedException {
    try {
      final String serviceName = data.getComposeServiceName();
      //noinspection deprecation
      VolumesBuilder volumesBinds = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), volumeName);
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withUser("root")
        .withServiceName(serviceName)
        .withCommand("chown", "-R", user, getRemoteSkeletonsPath())
        .withVolumes(volumesBinds.build())
        .withRestartPolicy(RestartPolicy.noRestart());
      final RemoteDockerApplicationRuntime serviceContainer = runServiceCmd.exec();
      final ProcessOutput serviceOutput = serviceContainer.startAndGetOutput();
      // checkSuccess takes the LOG so it can log the output of a failed run before this method
      // throws.
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change permissions for skeletons volume");
      }
    }
    catch (IOException | ServerRuntimeException e) {
      throw new RemoteSdkException("Failed to change owner of skeletons volume", e);
    }
  }


  /**
   * Creates a container of the service with a no-op command only to read its configured user from
   * inspect. The container exists only for that lookup.
   */
  @Nullable
  private static String getServiceUser(@NotNull DockerComposeClient dockerComposeClient,
                                       @NotNull PyDockerComposeProcessConnectionData data,
                                       @NotNull String serviceName) throws RemoteSdkException, InterruptedException {
    try {
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
      final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withServiceName(serviceName)
        .withCommand("/bin/true");

      final RemoteDockerApplicationRuntime serviceApplicationRuntime = runServiceCmd.exec();
      try {
        return serviceApplicationRuntime.inspect().getUser();
      }
      finally {
        serviceApplicationRuntime.removeContainerWithVolumes();
      }
    }
    catch (IOException | ServerRuntimeException e) {
      throw new RemoteSdkException("", e);
    }
  }

  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkData);
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    // The runtime targets the Docker account stored in the compose connection data, not a
    // separately configured server.
    return RemoteDockerRuntime.create(data.getAccount(), myProject);
  }

  /**
   * Creates a container of the service with the given volume binds and a no-op command, purely as
   * a source to copy files out of. The work happens in downloadDirectoryAndRemove.
   */
  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath, @NotNull File targetLocalDir, @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> env)
    throws IOException, RemoteSdkException, ServerRuntimeException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final DockerComposeClient dockerComposeClient = DockerComposeProcessStarterManager.createDockerComposeClient(data, myProject);
    final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerComposeClient);
    final ComposeServiceRunCmd runServiceCmd = serviceClient.runServiceCmd()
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
      // The signature does not declare InterruptedException, so an interrupted run is reported as
      // a RemoteSdkException.
      throw new RemoteSdkException("Download interrupted");
    }
    // Copies srcRemotePath into targetLocalDir and then deletes the container. The account's
    // machine is passed along with the optional env for the transfer.
    serviceApplicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, env, data.getAccount().getMachine());
  }
}
