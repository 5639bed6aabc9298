// Stand-in for the IDE host (the Docker plug-in): the result of `docker-compose up`.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remote.run.runtime.DockerExecProcess;

public class ComposeServiceUpCmdResult {
  public DockerExecProcess getTargetServiceProcess() {
    return new DockerExecProcess();
  }
}
