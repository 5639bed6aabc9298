/*
 * Turns a Docker Compose "up" request into a new container of the compose image that runs
 * docker-compose up in detached mode. It binds the Docker socket and the paths collected from the
 * configuration files at identical paths inside that container. It sets one environment flag,
 * keeps stdin open, and creates the container through the base class, which builds the image first
 * if it is absent.
 */
package com.jetbrains.python.docker.compose.commands;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.google.common.collect.ImmutableList;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationVolumesCollector;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CreateContainerUpCmdExec extends AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(CreateContainerUpCmdExec.class);

  public static final String DOCKER_COMPOSE_UP_COMMAND = "up";

  /**
   * Passed to the compose container with the value "Yes".
   */
  private static final String JETBRAINS_ASK_IDE_TO_START_CONTAINERS_ENV_VAR = "JETBRAINS_ASK_IDE_TO_START_CONTAINERS";
  private static final String YES = "Yes";

  public CreateContainerUpCmdExec(@NotNull DockerClient dockerClient) {
    super(dockerClient);
  }

  /**
   * Executes "docker-compose up" command as 'docker run' with "pycharm/docker/compose" image containing Docker Compose inside.
   * 'docker-compose up [options] [SERVICE...]' builds, (re)creates, starts, and attaches to containers for a service.
   *
   * @return id of docker-compose container
   * @throws IOException
   */
  @NotNull
  public String exec(@NotNull CreateContainerUpCmd cmd) throws IOException {
    // The main configuration file's folder is used as the working directory, so at least one file
    // is required.
    String mainConfigurationFilePath = ContainerUtil.getFirstItem(cmd.getConfigurationFiles());
    if (mainConfigurationFilePath == null) {
      throw new IllegalArgumentException("At least one Docker Compose configuration file must be specified");
    }
    String configurationFolderPath = PathUtil.getParentPath(mainConfigurationFilePath);
    if (StringUtil.isEmpty(configurationFolderPath)) {
      throw new IllegalArgumentException("Docker Compose main configuration file " + configurationFolderPath);
    }
    PathsBuilder pathsBuilder = PathsBuilder.builder();
    bindUnixDockerSock(pathsBuilder);
    // TODO: add environment file path
    DockerComposeConfigurationVolumesCollector collector = new DockerComposeConfigurationVolumesCollector(pathsBuilder);
    collector.collect(cmd.getConfigurationFiles());
    // Paths are bound one to one, so host paths named in the compose files are valid inside the
    // container.
    VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    for (String path : pathsBuilder.build()) {
      volumesBuilder.addBoundVolume(path, path);
    }

    // For a single file a.yml, the arguments are "-f a.yml up -d", with no service names, so every
    // service in the files is brought up.
    ImmutableList.Builder<String> cmdBuilder = ImmutableList.builder();
    for (String configurationFile : cmd.getConfigurationFiles()) {
      cmdBuilder.add(DOCKER_COMPOSE_FILE_OPTION)
        .add(configurationFile);
    }
    cmdBuilder.add(DOCKER_COMPOSE_UP_COMMAND,
                   DOCKER_COMPOSE_DETACHED_OPTION);

    EnvsBuilder envsBuilder = EnvsBuilder.builder().addEnv(JETBRAINS_ASK_IDE_TO_START_CONTAINERS_ENV_VAR, YES);
    // Unlike the run case, this adds the environment flag and opens stdin.
    CreateContainerCmd createContainerCmd = myDockerClient
      .createContainerCmd(myDockerComposeImageManager.getImageName())
      .withWorkingDir(configurationFolderPath)
      .withCmd(ArrayUtil.toStringArray(cmdBuilder.build()))
      .withVolumes(volumesBuilder.buildVolumes())
      .withBinds(volumesBuilder.buildBinds())
      .withEnv(envsBuilder.build())
      .withAttachStdout(true)
      .withAttachStderr(true)
      .withStdinOpen(true);

    // A missing image is built and creation retried once inside the base class.
    return execCreateContainer(createContainerCmd);
  }
}
