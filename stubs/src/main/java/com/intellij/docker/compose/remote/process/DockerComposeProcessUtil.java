// Stand-in for the IDE host (the Docker plug-in): containers that docker-compose started.
package com.intellij.docker.compose.remote.process;

import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

public class DockerComposeProcessUtil {
  public static RemoteDockerApplicationRuntime getDockerComposeContainer(RemoteDockerRuntime dockerRuntime, String containerName) {
    return new RemoteDockerApplicationRuntime();
  }
}
