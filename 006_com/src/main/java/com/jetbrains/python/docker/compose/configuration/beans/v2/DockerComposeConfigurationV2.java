/*
 * Binds a version 2 compose file with its version, its services and its top-level named volumes,
 * written in that order. Keys other than these three are dropped when read. A property whose value
 * is null or empty, such as a volumes map with no entries, is left out when written.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A version 2 compose file: the version, the services and the named volumes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"version", "services", "volumes"})
public class DockerComposeConfigurationV2 extends DockerComposeConfiguration {
  public static final String VERSION = "2";

  // A new bean starts at version 2 with empty maps, so a file read without services still has a
  // non-null services map.
  private String myVersion = VERSION;
  private Map<String, DockerComposeServiceV2> myServices = new LinkedHashMap<>();
  private Map<String, Object> myVolumes = new LinkedHashMap<>();

  @JsonProperty
  public String getVersion() {
    return myVersion;
  }

  @JsonProperty
  public void setVersion(String version) {
    myVersion = version;
  }

  @NotNull
  @Override
  @JsonProperty
  public Map<String, DockerComposeServiceV2> getServices() {
    return myServices;
  }

  @JsonProperty
  public void setServices(Map<String, DockerComposeServiceV2> services) {
    // Null is turned into a fresh empty map, so getServices never returns null.
    myServices = services != null ? services : new LinkedHashMap<>();
  }

  @JsonProperty
  public Map<String, Object> getVolumes() {
    return myVolumes;
  }

  @JsonProperty
  public void setVolumes(Map<String, Object> volumes) {
    myVolumes = volumes != null ? volumes : new LinkedHashMap<>();
  }

  @Override
  public <T> T accept(@NotNull Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
