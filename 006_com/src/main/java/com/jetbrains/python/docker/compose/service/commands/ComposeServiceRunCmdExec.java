/*
 * Runs a single Docker Compose service and returns the runtime of the container it starts. First
 * it checks that configuration paths and a service name are set and resolves the configuration
 * files; the first of these is the main one. It then builds an override configuration for the
 * named service from the command's settings and writes it to a temporary YAML file. Next it runs
 * "docker-compose run" with the original files plus that override. Finally it reads the container
 * name from the process's stdout and looks that container up in the Docker runtime, throwing if
 * any step yields no result.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.google.common.collect.ImmutableList;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.docker.compose.DockerComposeClient;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationSerializer;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ComposeServiceRunCmdExec {
  private static final String DOCKER_COMPOSE_RUN_CMD_TITLE = "docker-compose run";

  @NotNull
  private final DockerComposeClient myDockerComposeClient;

  public ComposeServiceRunCmdExec(@NotNull DockerComposeClient client) {
    this.myDockerComposeClient = client;
  }

  @NotNull
  public RemoteDockerApplicationRuntime exec(@NotNull ComposeServiceRunCmd cmd) throws IOException, InterruptedException, ServerRuntimeException {
    // Both checks throw IllegalArgumentException before any file is resolved or written.
    if (ContainerUtil.isEmpty(cmd.getConfigurationPaths())) {
      throw new IllegalArgumentException("Compose configuration path must be defined");
    }

    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException("Compose service name must be defined");
    }

    List<Path> paths = DockerComposeConfigurationUtil.findConfigurationFiles(cmd.getConfigurationPaths());
    // The first resolved file is the main configuration; it seeds the override builder and is
    // passed to the process starter. If no files are resolved, iterator().next() throws
    // NoSuchElementException.
    Path mainConfigurationPath = paths.iterator().next();
    // Named volumes found among the bind volumes are passed to the builder together with the main
    // configuration.
    Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(cmd.getVolumesBinding());
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder =
      ServiceCmdExecUtils.createConfigurationBuilder(mainConfigurationPath, namedVolumes);
    // The override service entry carries the command's settings: an empty entrypoint line, the
    // command, working directory, environment, volumes-from, bind volumes, user and restart
    // policy.
    configurationBuilder.addService(cmd.getServiceName())
                        .withEntrypointLine("")
                        .withCommand(cmd.getCommand())
                        .withWorkingDir(cmd.getWorkingDir())
                        .withEnvironment(cmd.getEnvironment())
                        .withVolumesFrom(cmd.getVolumesFrom())
                        .withBindVolumes(cmd.getVolumesBinding())
                        .withUser(cmd.getUser())
                        .withRestartPolicy(cmd.getRestartPolicy());

    DockerComposeConfiguration override = configurationBuilder.build();
    // The writer is closed in a finally block, so the temporary file is flushed and released even
    // if serialization throws, before Docker Compose reads it.
    File tempFile = ServiceCmdExecUtils.createTempDockerComposeOverrideYml();
    FileWriter output = new FileWriter(tempFile);
    try {
      DockerComposeConfigurationSerializer.newInstance().serialize(output, override);
    }
    finally {
      output.close();
    }

    // The override file is appended after the original files. Docker Compose merges later files
    // over earlier ones, so its values take precedence for this service. The envs map is handed to
    // the run command here, not written into the file.
    RemoteDockerApplicationRuntime serviceApplicationRuntime = myDockerComposeClient.createRunServiceContainer()
                                                                                    .withServiceName(cmd.getServiceName())
                                                                                    .withServiceCmd(cmd.getCommand())
                                                                                    .withConfigurationFiles(ImmutableList.<Path>builder()
                                                                                                                         .addAll(paths)
                                                                                                                         .add(tempFile.toPath())
                                                                                                                         .build())
                                                                                    .withEnvs(cmd.getEnvs())
                                                                                    .exec();

    // A non-zero exit code becomes an IllegalStateException that carries the process's stderr.
    ProcessOutput dockerComposeProcessOutput =
      DockerComposeProcessStarterManager.getInstance().runDockerComposeContainer(mainConfigurationPath, serviceApplicationRuntime, DOCKER_COMPOSE_RUN_CMD_TITLE);
    if (dockerComposeProcessOutput.getExitCode() != 0) {
      throw new IllegalStateException(
        "Failed to run single Docker Compose service " + cmd.getServiceName() + ": " + dockerComposeProcessOutput.getStderr());
    }

    // The container name comes from parsing stdout. A null or empty result is treated as a
    // failure.
    String serviceContainerName = ServiceCmdExecUtils.parseServiceContainerName(dockerComposeProcessOutput.getStdout());
    if (StringUtil.isEmpty(serviceContainerName)) {
      throw new IllegalStateException("Returned an empty container name for single Docker Compose service " + cmd.getServiceName());
    }

    RemoteDockerRuntime dockerRuntime = myDockerComposeClient.getDockerRuntime();
    // The container is looked up by name in the client's Docker runtime. If it is not found, a
    // ServerRuntimeException is thrown.
    RemoteDockerApplicationRuntime applicationRuntime = dockerRuntime.findContainerByName(serviceContainerName);
    if (applicationRuntime == null) {
      throw new ServerRuntimeException("Cannot find any application for: " + serviceContainerName);
    }

    return applicationRuntime;
  }
}
