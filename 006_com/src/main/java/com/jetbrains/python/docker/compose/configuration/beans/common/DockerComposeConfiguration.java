package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.jetbrains.python.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A compose file: version 1 (services at the top level) or version 2 (a version key and a services section).
 */
public abstract class DockerComposeConfiguration {

  @NotNull
  public abstract Map<String, ? extends DockerComposeServiceBase> getServices();

  public abstract <T> T accept(@NotNull Visitor<T> visitor);

  public interface Visitor<T> {
    T visit(@NotNull DockerComposeConfigurationV1 configuration);

    T visit(@NotNull DockerComposeConfigurationV2 configuration);
  }
}
