// Stand-in for the IDE host (the Docker plug-in): the agent that talks to a Docker engine.
package com.intellij.docker.agent;

public interface DockerAgent {
  void removeVolume(String name);
}
