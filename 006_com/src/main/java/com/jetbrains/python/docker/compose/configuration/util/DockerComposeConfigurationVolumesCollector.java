package com.jetbrains.python.docker.compose.configuration.util;

import com.intellij.docker.remote.run.common.PathsBuilder;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeServiceBase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the host paths that docker-compose reads when it runs inside a container: the folder of each configuration
 * file and the host side of each bound path volume (relative ones resolved against that folder). Named volumes are left
 * to the engine.
 */
public class DockerComposeConfigurationVolumesCollector {
  @NotNull
  private final PathsBuilder myPathsBuilder;

  public DockerComposeConfigurationVolumesCollector(@NotNull PathsBuilder pathsBuilder) {
    myPathsBuilder = pathsBuilder;
  }

  public void collect(@NotNull List<String> configurationFiles) throws IOException {
    for (String configurationFile : configurationFiles) {
      Path folder = Paths.get(configurationFile).toAbsolutePath().getParent();
      if (folder != null) {
        myPathsBuilder.addPath(folder.toString());
      }
      for (DockerComposeServiceBase service : DockerComposeConfigurationParser.newInstance().parseBean(configurationFile)
        .getServices().values()) {
        if (service == null || service.getVolumes() == null) {
          continue;
        }
        for (String volume : service.getVolumes()) {
          int separator = volume.indexOf(':');
          if (separator <= 0) {
            continue;
          }
          String hostPath = volume.substring(0, separator);
          if (DockerComposeConfigurationUtil.isNamedVolumeBind(hostPath) || hostPath.startsWith("~")) {
            continue;
          }
          Path path = folder != null ? folder.resolve(hostPath).normalize() : Paths.get(hostPath);
          myPathsBuilder.addPath(path.toString());
        }
      }
    }
  }
}
