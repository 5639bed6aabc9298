// Stand-in for the IDE host (the Docker plug-in): the docker-compose client over a Docker connection.
package com.intellij.docker.compose;

import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

public class DockerComposeClient {
  private final RemoteDockerRuntime myDockerRuntime;

  public DockerComposeClient(RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  public RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }
}
