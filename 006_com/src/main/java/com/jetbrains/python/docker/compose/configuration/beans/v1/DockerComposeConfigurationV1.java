/*
 * Binds a version 1 compose file, whose top-level keys are all service names. While reading,
 * Jackson's any-setter hands each top-level key and its value to addService; when writing, the
 * any-getter writes each service back as a top-level key.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v1;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A version 1 compose file: every top-level key is a service.
 */
public class DockerComposeConfigurationV1 extends DockerComposeConfiguration {
  private final Map<String, DockerComposeServiceV1> myServices = new LinkedHashMap<>();

  @NotNull
  @Override
  @JsonAnyGetter
  public Map<String, DockerComposeServiceV1> getServices() {
    return myServices;
  }

  @JsonAnySetter
  public void addService(String name, DockerComposeServiceV1 service) {
    // A repeated name replaces the earlier service but keeps that name's first position in the
    // order.
    myServices.put(name, service);
  }

  @Override
  public <T> T accept(@NotNull Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
