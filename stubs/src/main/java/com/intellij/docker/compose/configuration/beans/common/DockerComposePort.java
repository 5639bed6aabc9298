// Stand-in for the IDE host (the Docker plug-in): a published port of a compose service.
package com.intellij.docker.compose.configuration.beans.common;

public class DockerComposePort {
  public DockerComposePort(String hostIp, int hostPort, int containerPort) {
  }
}
