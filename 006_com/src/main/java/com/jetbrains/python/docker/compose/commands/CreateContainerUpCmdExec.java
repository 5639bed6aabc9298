/*
 * Starts every service of a compose project with docker-compose up -d in a helper container. exec
 * requires at least one compose file and uses the folder of the first as the working directory. It
 * binds the Docker socket and the paths the volumes collector finds, then passes the -f options
 * and up -d to doExec. Unlike the run executor, it always sets an environment: the caller's
 * variables plus one fixed flag variable.
 */
package com.jetbrains.python.docker.compose.commands;

import com.google.common.collect.ImmutableList;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationVolumesCollector;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Executor for <b>docker-compose up</b> command.
 */
public class CreateContainerUpCmdExec extends AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(CreateContainerUpCmdExec.class);

  public static final String DOCKER_COMPOSE_UP_COMMAND = "up";
  private static final String JETBRAINS_ASK_IDE_TO_START_CONTAINERS_ENV_VAR = "JETBRAINS_ASK_IDE_TO_START_CONTAINERS";
  private static final String YES = "Yes";

  /**
   * Constructs Docker Compose Commands executor
   */
  public CreateContainerUpCmdExec(@NotNull final RemoteDockerRuntime applicationRuntime) {
    super(applicationRuntime);
  }


  /**
   * Docker Compose <b>Docker Compose "up"</b> command execution with specified parameters.
   */
  @NotNull
  public RemoteDockerApplicationRuntime exec(@NotNull final CreateContainerUpCmd cmd) throws IOException, ServerRuntimeException {
    // The first compose file is the main one; an empty list gives null and is rejected.
    final String mainConfigurationFilePath = ContainerUtil.getFirstItem(cmd.getConfigurationFiles());
    if (mainConfigurationFilePath == null) {
      throw new IllegalArgumentException("At least one Docker Compose configuration file must be specified");
    }

    // A main file path with no folder part has an empty parent and is rejected.
    final String configurationFolderPath = PathUtil.getParentPath(mainConfigurationFilePath);
    if (StringUtil.isEmpty(configurationFolderPath)) {
      throw new IllegalArgumentException("Docker Compose main configuration file " + configurationFolderPath);
    }

    final PathsBuilder pathsBuilder = PathsBuilder.builder();
    // The socket is bound even when the compose files declare no volumes.
    bindUnixDockerSock(pathsBuilder);

    final DockerComposeConfigurationVolumesCollector collector = new DockerComposeConfigurationVolumesCollector(pathsBuilder);
    // The collector must fill pathsBuilder before it is built into volumes below.
    collector.collect(cmd.getConfigurationFiles());

    final VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    for (String path : pathsBuilder.build()) {
      volumesBuilder.addBoundVolume(path);
    }

    final ImmutableList.Builder<String> cmdBuilder = ImmutableList.builder();

    // Add Docker Compose configurations
    for (final String configurationFile : cmd.getConfigurationFiles()) {
      // Files are passed in the given order, for example -f a.yml -f b.yml, so later files
      // override earlier ones.
      cmdBuilder.add(DOCKER_COMPOSE_FILE_OPTION).add(configurationFile);
    }

    // Add docker-compose `up` command parameters
    cmdBuilder.add(DOCKER_COMPOSE_UP_COMMAND, DOCKER_COMPOSE_DETACHED_OPTION);

    // A builder is always created here, because at least the flag variable is added below even
    // when the command has no envs.
    final EnvsBuilder envsBuilder = EnvsBuilder.builder();
    if (cmd.getEnvs() != null) {
      envsBuilder.addEnvs(cmd.getEnvs());
    }
    // The flag is added after the caller's variables; what happens if a caller variable has the
    // same name is left to EnvsBuilder.
    envsBuilder.addEnv(JETBRAINS_ASK_IDE_TO_START_CONTAINERS_ENV_VAR, YES);

    // execute Docker Compose
    return doExec(configurationFolderPath, cmdBuilder, volumesBuilder, envsBuilder);
  }
}
