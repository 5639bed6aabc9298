/*
 * Runs a single compose service with docker-compose run in a helper container. exec requires at
 * least one compose file and uses the parent folder of the first as the working directory. It
 * binds the Docker socket plus the host paths the volumes collector finds in the compose files. It
 * then builds the argument list: -f options, then run -d --no-deps, the service name and an
 * optional service command, and passes everything to doExec.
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
 * Executor for <b>docker-compose run</b> command.
 */
public class CreateContainerRunCmdExec extends AbstractCmdExec {
  private static final Logger LOG = Logger.getInstance(CreateContainerRunCmdExec.class);

  public static final String DOCKER_COMPOSE_RUN_COMMAND = "run";
  public static final String DOCKER_COMPOSE_NO_DEPS_OPTION = "--no-deps";

  /**
   * Constructs Docker Compose Commands executor
   */
  public CreateContainerRunCmdExec(@NotNull final RemoteDockerRuntime applicationRuntime) {
    super(applicationRuntime);
  }

  /**
   * Performs Docker Compose <b>docker-compose run</b> command execution.
   */
  @NotNull
  public RemoteDockerApplicationRuntime exec(@NotNull final CreateContainerRunCmd cmd) throws IOException, ServerRuntimeException {
    // The first configuration file is the main one; an empty list makes getFirstItem return null,
    // and the call is rejected.
    final String mainConfigurationFilePath = ContainerUtil.getFirstItem(cmd.getConfigurationFiles());
    if (mainConfigurationFilePath == null) {
      throw new IllegalArgumentException("At least one Docker Compose configuration file must be specified");
    }

    // A path with no folder part gives an empty parent and is rejected, so the main file must be
    // given with its folder.
    final String configurationFolderPath = PathUtil.getParentPath(mainConfigurationFilePath);
    if (StringUtil.isEmpty(configurationFolderPath)) {
      throw new IllegalArgumentException("Docker Compose main configuration file " + configurationFolderPath);
    }

    final PathsBuilder pathsBuilder = PathsBuilder.builder();
    // The socket goes in first, so it is bound even when the compose files declare no volumes.
    bindUnixDockerSock(pathsBuilder);

    final DockerComposeConfigurationVolumesCollector collector = new DockerComposeConfigurationVolumesCollector(pathsBuilder);
    // The collector adds the host paths referenced by the compose files into the same
    // pathsBuilder, so it must run before pathsBuilder.build() below.
    collector.collect(cmd.getConfigurationFiles());

    final VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    // Each collected path, the socket included, becomes one bound volume.
    for (String path : pathsBuilder.build()) {
      volumesBuilder.addBoundVolume(path);
    }

    final ImmutableList.Builder<String> cmdBuilder = ImmutableList.builder();

    // Add Docker Compose configurations
    for (final String configurationFile : cmd.getConfigurationFiles()) {
      // Each file gets its own -f pair, in the given order; for example [a.yml, b.yml] gives -f
      // a.yml -f b.yml, and docker-compose lets later files override earlier ones.
      cmdBuilder.add(DOCKER_COMPOSE_FILE_OPTION).add(configurationFile);
    }

    // Add docker-compose `run` command parameters
    cmdBuilder.add(DOCKER_COMPOSE_RUN_COMMAND, DOCKER_COMPOSE_DETACHED_OPTION, DOCKER_COMPOSE_NO_DEPS_OPTION, cmd.getServiceName());
    if (cmd.getServiceCmd() != null) {
      cmdBuilder.addAll(cmd.getServiceCmd());
    }

    // Null envs produce a null builder, which doExec treats as no environment.
    final EnvsBuilder envsBuilder = cmd.getEnvs() != null ? EnvsBuilder.builder().addEnvs(cmd.getEnvs()) : null;

    // execute Docker Compose
    return doExec(configurationFolderPath, cmdBuilder, volumesBuilder, envsBuilder);
  }
}
