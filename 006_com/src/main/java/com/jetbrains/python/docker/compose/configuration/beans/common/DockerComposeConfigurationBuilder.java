package com.jetbrains.python.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

/**
 * @param <T> type of descendant configuration builder
 * @param <S> type of its service builder
 * @param <R> type of configuration bean
 */
public interface DockerComposeConfigurationBuilder<T extends DockerComposeConfigurationBuilder, S extends DockerComposeServiceBuilder, R extends DockerComposeConfiguration> {

  /**
   * Add a service to the configuration and return its builder
   *
   * @param name service name
   */
  @NotNull
  S addService(@NotNull String name);

  /**
   * Assemble configuration bean from the added services
   */
  @NotNull
  R build();
}
