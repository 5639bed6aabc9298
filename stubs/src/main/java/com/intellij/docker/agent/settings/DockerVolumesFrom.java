// Stand-in for the IDE host (the Docker plug-in): a container whose volumes another container mounts.
package com.intellij.docker.agent.settings;

public interface DockerVolumesFrom {
  String getContainerName();

  boolean isReadOnly();
}
