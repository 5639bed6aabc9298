// Stand-in for the IDE host (the Docker plug-in): the result of `docker-compose up`.
package com.intellij.docker.compose.service.commands;

import com.intellij.remote.RemoteProcess;

public class ComposeServiceUpCmdResult {
  /** The process of the target service's container (the parts' DockerExecProcess); none without an engine. */
  public <P extends RemoteProcess> P getTargetServiceProcess() {
    return null;
  }
}
