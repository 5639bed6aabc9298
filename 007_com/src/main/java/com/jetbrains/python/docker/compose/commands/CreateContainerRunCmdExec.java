/*
 * Turns a Docker Compose "run" request into a new container of the compose image that runs
 * docker-compose itself. It binds the Docker socket and the paths collected from the configuration
 * files into that container at identical paths. It then assembles the docker-compose argument
 * list, and creates the container through the base class, which builds the image first if it is
 * absent.
 */
package com.jetbrains.python.docker.compose.commands;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.google.common.collect.ImmutableList;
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

public class CreateContainerRunCmdExec extends AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(CreateContainerRunCmdExec.class);

  public static final String DOCKER_COMPOSE_RUN_COMMAND = "run";
  public static final String DOCKER_COMPOSE_NO_DEPS_OPTION = "--no-deps";

  public CreateContainerRunCmdExec(@NotNull DockerClient dockerClient) {
    super(dockerClient);
  }

  /**
   * Executes "docker-compose run" command as 'docker run' with "pycharm/docker/compose" image containing Docker Compose inside.
   * 'docker-compose run [options] [-p PORT...] [-e KEY=VAL...] SERVICE [COMMAND] [ARGS...]' client cmd is launched in a new detached container
   * with linked volumes from service container and optionally any ports published.
   *
   * @return id of docker-compose container
   * @throws IOException
   */
  @NotNull
  public String exec(@NotNull CreateContainerRunCmd cmd) throws IOException {
    // The first configuration file is the main one; its folder becomes the working directory of
    // the compose container.
    String mainConfigurationFilePath = ContainerUtil.getFirstItem(cmd.getConfigurationFiles());
    if (mainConfigurationFilePath == null) {
      throw new IllegalArgumentException("At least one Docker Compose configuration file must be specified");
    }
    String configurationFolderPath = PathUtil.getParentPath(mainConfigurationFilePath);
    if (StringUtil.isEmpty(configurationFolderPath)) {
      throw new IllegalArgumentException("Docker Compose main configuration file " + configurationFolderPath);
    }
    // The socket must be added before the collector adds the configuration volumes, since all
    // paths share this builder.
    PathsBuilder pathsBuilder = PathsBuilder.builder();
    bindUnixDockerSock(pathsBuilder);
    // TODO: add environment file path
    DockerComposeConfigurationVolumesCollector collector = new DockerComposeConfigurationVolumesCollector(pathsBuilder);
    collector.collect(cmd.getConfigurationFiles());
    VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    // Each path is bound to the same path inside the container, so file paths passed as arguments
    // resolve there as they do on the host.
    for (String path : pathsBuilder.build()) {
      volumesBuilder.addBoundVolume(path, path);
    }

    // For files a.yml and b.yml, service web and service command "python x.py", the arguments are
    // "-f a.yml -f b.yml run -d --no-deps web python x.py".
    ImmutableList.Builder<String> cmdBuilder = ImmutableList.builder();
    for (String configurationFile : cmd.getConfigurationFiles()) {
      cmdBuilder.add(DOCKER_COMPOSE_FILE_OPTION)
        .add(configurationFile);
    }
    cmdBuilder.add(DOCKER_COMPOSE_RUN_COMMAND,
                   DOCKER_COMPOSE_DETACHED_OPTION,
                   DOCKER_COMPOSE_NO_DEPS_OPTION,
                   cmd.getServiceName());
    // With no service command, the arguments end at the service name.
    if (cmd.getServiceCmd() != null) {
      cmdBuilder.addAll(cmd.getServiceCmd());
    }
    // Only stdout and stderr are attached; no environment or stdin is set for the run case.
    CreateContainerCmd createContainerCmd = myDockerClient
      .createContainerCmd(myDockerComposeImageManager.getImageName())
      .withWorkingDir(configurationFolderPath)
      .withCmd(ArrayUtil.toStringArray(cmdBuilder.build()))
      .withVolumes(volumesBuilder.buildVolumes())
      .withBinds(volumesBuilder.buildBinds())
      .withAttachStdout(true)
      .withAttachStderr(true);

    return execCreateContainer(createContainerCmd);
  }
}
