/*
 * Builds a version 2 configuration from per-service builders and a set of volume names, both kept
 * in first-added order. build makes a new configuration with one built bean per service and an
 * empty settings map per volume.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DockerComposeConfigurationV2Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV2Builder, DockerComposeServiceV2Builder, DockerComposeConfigurationV2> {

  private final Map<String, DockerComposeServiceV2Builder> myServices = new LinkedHashMap<>();
  private final Set<String> myVolumes = new LinkedHashSet<>();

  @NotNull
  @Override
  public DockerComposeServiceV2Builder addService(@NotNull String name) {
    // The same name returns the same builder, so one service can be set up across several calls.
    return myServices.computeIfAbsent(name, n -> new DockerComposeServiceV2Builder());
  }

  /**
   * Declare a named volume at the top level of the file
   */
  @NotNull
  public DockerComposeConfigurationV2Builder addVolume(@NotNull String name) {
    // Adding a name twice has no further effect, since the names are kept in a set.
    myVolumes.add(name);
    return this;
  }

  @NotNull
  @Override
  public DockerComposeConfigurationV2 build() {
    DockerComposeConfigurationV2 configuration = new DockerComposeConfigurationV2();
    Map<String, DockerComposeServiceV2> services = new LinkedHashMap<>();
    myServices.forEach((name, builder) -> services.put(name, builder.build()));
    configuration.setServices(services);
    Map<String, Object> volumes = new LinkedHashMap<>();
    for (String volume : myVolumes) {
      // Each named volume gets an empty mapping as its settings.
      volumes.put(volume, new LinkedHashMap<>());
    }
    configuration.setVolumes(volumes);
    return configuration;
  }
}
