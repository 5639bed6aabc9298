// Stand-in for the IDE host (the Docker plug-in): an environment variable of a container.
package com.intellij.docker.agent.settings;

public interface DockerEnvVar {
  String getName();

  String getValue();
}
