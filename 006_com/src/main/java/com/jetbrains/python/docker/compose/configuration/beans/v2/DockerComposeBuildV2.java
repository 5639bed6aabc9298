/*
 * Binds a service's build section. A scalar such as build: ./app is read through the string
 * constructor as the context alone. A mapping goes through the no-argument constructor and the
 * setters, and any unknown keys in it are dropped. Written back, the section is always a mapping.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Map;
import java.util.Objects;

/**
 * The build section of a version 2 service: a context folder alone, or context, dockerfile and args.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
public class DockerComposeBuildV2 {
  /**
   * Unset fields are left out when written, and the rest come out in alphabetical order: args,
   * context, dockerfile.
   */
  private String myContext;
  private String myDockerfile;
  private Map<String, String> myArgs;

  public DockerComposeBuildV2() {
  }

  @JsonCreator
  public DockerComposeBuildV2(String context) {
    myContext = context;
  }

  @JsonProperty
  public String getContext() {
    return myContext;
  }

  @JsonProperty
  public void setContext(String context) {
    myContext = context;
  }

  @JsonProperty
  public String getDockerfile() {
    return myDockerfile;
  }

  @JsonProperty
  public void setDockerfile(String dockerfile) {
    myDockerfile = dockerfile;
  }

  @JsonProperty
  public Map<String, String> getArgs() {
    return myArgs;
  }

  @JsonProperty
  public void setArgs(Map<String, String> args) {
    myArgs = args;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DockerComposeBuildV2)) return false;
    DockerComposeBuildV2 that = (DockerComposeBuildV2)o;
    // Equality and hash use all three fields, null-safe. A bean read from ./app and one read from
    // the mapping context: ./app are therefore equal.
    return Objects.equals(myContext, that.myContext) && Objects.equals(myDockerfile, that.myDockerfile) && Objects.equals(myArgs, that.myArgs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContext, myDockerfile, myArgs);
  }

  @Override
  public String toString() {
    return "DockerComposeBuildV2{myContext='" + myContext + "', myDockerfile='" + myDockerfile + "', myArgs=" + myArgs + '}';
  }
}
