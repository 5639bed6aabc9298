/*
 * Runs docker-compose inside a helper container on a remote Docker runtime. Subclasses collect the
 * host paths to bind, the compose arguments and the environment, then call doExec. doExec puts
 * these into one container configuration based on the image that DockerComposeImageManager names.
 * The image manager is created once per executor from the same runtime, so doExec and the image
 * build both work against that runtime.
 */
package com.jetbrains.python.docker.compose.commands;

import com.google.common.collect.ImmutableList;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.docker.PyDockerAgentDeploymentConfigImpl;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(AbstractCmdExec.class);

  /**
   * This is bound into the compose container so that docker-compose inside it can reach the host
   * Docker daemon through its socket.
   */
  public static final String DOCKER_SOCK_PATH = "/var/run/docker.sock";
  public static final String DOCKER_COMPOSE_FILE_OPTION = "-f";
  public static final String DOCKER_COMPOSE_DETACHED_OPTION = "-d";


  @NotNull
  protected final RemoteDockerRuntime myDockerRuntime;

  @NotNull
  protected final DockerComposeImageManager myDockerComposeImageManager;

  protected AbstractCmdExec(@NotNull final RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
    myDockerComposeImageManager = new DockerComposeImageManager(myDockerRuntime);
  }

  /**
   * Bind unix docker sock for container dependencies
   */
  protected void bindUnixDockerSock(@NotNull final PathsBuilder pathsBuilder) {
    pathsBuilder.addPath(DOCKER_SOCK_PATH);
  }

  /**
   * Execute `docker-compose` operation and return Remote Application container.
   */
  protected RemoteDockerApplicationRuntime doExec(final String configurationFolderPath,
                                                  final ImmutableList.Builder<String> dockerComposeAdditionalOptionsAndCmd,
                                                  final VolumesBuilder volumesBuilder,
                                                  final EnvsBuilder envsBuilder)
    throws IOException, ServerRuntimeException {

    // Volumes are built first, so the container configuration starts with every host path the
    // caller collected, including the Docker socket.
    final PyDockerAgentDeploymentConfigImpl config =
      new PyDockerAgentDeploymentConfigImpl(myDockerComposeImageManager.getImageName(), volumesBuilder.build());

    config.withCommand(ArrayUtil.toStringArray(dockerComposeAdditionalOptionsAndCmd.build()));
    config.withWorkingDir(configurationFolderPath);

    // envsBuilder may be null, which the run executor passes when the command has no environment;
    // the configuration then gets no environment at all.
    if (envsBuilder != null) {
      config.withEnvs(envsBuilder.buildEnvs());
    }

    // The image manager's buildImage is handed over as the image initializer. It returns at once
    // when the image already exists, so repeated runs only pay for the lookup.
    return RemoteDockerApplicationRuntime.createWithImageInitialization(myDockerRuntime, config,
                                                                        myDockerComposeImageManager::buildImage);
  }
}
