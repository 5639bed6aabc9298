// Stand-in for the IDE host (the Docker plug-in): the Docker kind of remote server.
package com.intellij.docker;

import com.intellij.remoteServer.ServerType;

public class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private static final DockerCloudType ourInstance = new DockerCloudType();

  public static DockerCloudType getInstance() {
    return ourInstance;
  }
}
