// Stand-in for the IDE host (the Docker plug-in): a volume bound into a container.
package com.intellij.docker.agent.settings;

public interface DockerVolumeBinding {
  String getContainerPath();

  String getHostPath();

  boolean isReadOnly();
}
