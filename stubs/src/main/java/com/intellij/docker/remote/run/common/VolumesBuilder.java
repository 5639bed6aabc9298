// Stand-in for the IDE host (the Docker plug-in): collects volume bindings.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class VolumesBuilder {
  private final List<DockerVolumeBinding> myBindings = new ArrayList<>();

  public static VolumesBuilder builder() {
    return new VolumesBuilder();
  }

  /**
   * Binds the path to the same host path.
   */
  public VolumesBuilder addBoundVolume(String path) {
    return addBoundVolume(path, path);
  }

  public VolumesBuilder addBoundVolume(String containerPath, String hostPathOrVolume) {
    return addBoundVolume(containerPath, hostPathOrVolume, false);
  }

  public VolumesBuilder addBoundVolume(String containerPath, String hostPathOrVolume, boolean readOnly) {
    myBindings.add(new DockerVolumeBindingImpl(containerPath, hostPathOrVolume, readOnly));
    return this;
  }

  /**
   * Each call copies into a new array.
   */
  public DockerVolumeBinding[] build() {
    return myBindings.toArray(new DockerVolumeBinding[0]);
  }
}
