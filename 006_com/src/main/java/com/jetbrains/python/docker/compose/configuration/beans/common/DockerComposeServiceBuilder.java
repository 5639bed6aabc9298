package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.github.dockerjava.api.model.RestartPolicy;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @param <T> type of descendant service builder
 * @param <R> type of service configuration bean
 */
public interface DockerComposeServiceBuilder<T extends DockerComposeServiceBuilder, R> {

  /**
   * Set working directory for service container
   *
   * @param workingDir container working directory
   */
  @NotNull
  T withWorkingDir(@Nullable String workingDir);

  /**
   * Set entrypoint for service container
   *
   * @param command entrypoint set as combination of executable and parameters
   */
  @NotNull
  T withEntrypoint(@Nullable String... command);

  /**
   * Set entrypoint for service container
   *
   * @param command entrypoint command line
   */
  @NotNull
  T withEntrypointLine(@Nullable String command);

  /**
   * Set command for service container
   *
   * @param command service container start command
   */
  @NotNull
  T withCommand(@Nullable String... command);

  /**
   * Set command for service container
   *
   * @param command service container start command line
   */
  @NotNull
  T withCommandLine(@Nullable String command);

  /**
   * Bind host directories to container volumes
   *
   * @param volumeBindings volume bindings
   */
  @NotNull
  T withBindVolumes(@Nullable DockerVolumeBinding[] volumeBindings);

  /**
   * Link container volumes with volumes of another container defined in docker-compose file
   *
   * @param volumesFrom volume source dockerComposeService name and volume mode
   */
  @NotNull
  T withVolumesFrom(@Nullable DockerVolumesFrom[] volumesFrom);

  /**
   * Set service container environment
   *
   * @param environment service container environment
   */
  @NotNull
  T withEnvironment(@Nullable Map<String, String> environment);

  /**
   * Set user for service container
   *
   * @param user user id/name to which the command is applied
   */
  @NotNull
  T withUser(@Nullable String user);

  /**
   * Set container restart policy
   *
   * @param restartPolicy container restart policy
   */
  @NotNull
  T withRestartPolicy(@Nullable RestartPolicy restartPolicy);

  /**
   * Assemble service configuration bean
   */
  @NotNull
  R build();
}
