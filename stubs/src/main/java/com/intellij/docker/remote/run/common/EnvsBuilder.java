// Stand-in for the IDE host (the Docker plug-in): collects a container's environment variables.
package com.intellij.docker.remote.run.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();

  public static EnvsBuilder builder() {
    return new EnvsBuilder();
  }

  public EnvsBuilder addEnvs(Map<String, String> envs) {
    myEnvs.putAll(envs);
    return this;
  }

  public EnvsBuilder addEnv(String name, String value) {
    myEnvs.put(name, value);
    return this;
  }

  public Map<String, String> buildEnvs() {
    return myEnvs;
  }
}
