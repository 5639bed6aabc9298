package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.jetbrains.python.docker.compose.commands.CreateContainerRunCmd;
import com.jetbrains.python.docker.compose.commands.CreateContainerUpCmd;

import org.jetbrains.annotations.NotNull;

/**
 * Runs docker-compose commands in a helper container on the given Docker engine.
 */
public class DockerComposeClient {
  @NotNull
  private final RemoteDockerRuntime myDockerRuntime;

  public DockerComposeClient(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  @NotNull
  public RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }

  /**
   * @return command for <b>docker-compose run</b> of one service
   */
  @NotNull
  public CreateContainerRunCmd createRunServiceContainer() {
    return new CreateContainerRunCmd(myDockerRuntime);
  }

  /**
   * @return command for <b>docker-compose up</b>
   */
  @NotNull
  public CreateContainerUpCmd createUpContainer() {
    return new CreateContainerUpCmd(myDockerRuntime);
  }
}
