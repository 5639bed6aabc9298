// Stand-in for the IDE host (the Docker plug-in): volume bindings of a container run.
package com.intellij.docker.remote;

import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.util.PathMappingSettings;

public class DockerProcessUtil {
  public static VolumesBuilder setupVolumesBinds(PathMappingSettings mappings, DockerContainerSettings settings) {
    return VolumesBuilder.builder();
  }
}
