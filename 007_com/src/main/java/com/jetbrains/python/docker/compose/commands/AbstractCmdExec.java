/*
 * Shared base for the Docker Compose command executors. It holds the Docker client and an image
 * manager built from that same client. Container creation goes through execCreateContainer, which
 * builds the compose image when it is missing.
 */
package com.jetbrains.python.docker.compose.commands;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.exception.NotFoundException;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(AbstractCmdExec.class);

  public static final String DOCKER_SOCK_PATH = "/var/run/docker.sock";
  public static final String DOCKER_COMPOSE_FILE_OPTION = "-f";
  public static final String DOCKER_COMPOSE_DETACHED_OPTION = "-d";

  @NotNull protected final DockerClient myDockerClient;
  @NotNull protected final DockerComposeImageManager myDockerComposeImageManager;

  protected AbstractCmdExec(@NotNull DockerClient dockerClient) {
    myDockerClient = dockerClient;
    myDockerComposeImageManager = new DockerComposeImageManager(dockerClient);
  }

  /**
   * Registers the Docker daemon socket so the subclasses bind it into the compose container,
   * letting docker-compose inside reach the daemon.
   */
  protected void bindUnixDockerSock(@NotNull PathsBuilder pathsBuilder) {
    pathsBuilder.addPath(DOCKER_SOCK_PATH);
  }

  @NotNull
  protected String execCreateContainer(@NotNull CreateContainerCmd createContainerCmd) throws IOException {
    try {
      return createContainerCmd.exec().getId();
    }
    catch (NotFoundException e) {
      // Only a missing-image error triggers a build and a single retry; any other not-found error
      // is rethrown, and a failed retry propagates to the caller.
      if (DockerUtil.isNoSuchImageCause(e.getMessage())) {
        myDockerComposeImageManager.buildImage();
        return createContainerCmd.exec().getId();
      }
      else {
        throw e;
      }
    }
  }
}
