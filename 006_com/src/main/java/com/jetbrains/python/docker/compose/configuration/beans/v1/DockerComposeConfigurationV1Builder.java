/*
 * Builds a version 1 configuration from per-service builders, kept by name in the order each name
 * was first added. build makes a new configuration and adds one built bean per builder, in that
 * order.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v1;

import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DockerComposeConfigurationV1Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV1Builder, DockerComposeServiceV1Builder, DockerComposeConfigurationV1> {

  private final Map<String, DockerComposeServiceV1Builder> myServices = new LinkedHashMap<>();

  @NotNull
  @Override
  public DockerComposeServiceV1Builder addService(@NotNull String name) {
    // Asking again for a name returns the same builder, so settings for one service can be added
    // across several calls.
    return myServices.computeIfAbsent(name, n -> new DockerComposeServiceV1Builder());
  }

  @NotNull
  @Override
  public DockerComposeConfigurationV1 build() {
    DockerComposeConfigurationV1 configuration = new DockerComposeConfigurationV1();
    myServices.forEach((name, builder) -> configuration.addService(name, builder.build()));
    return configuration;
  }
}
