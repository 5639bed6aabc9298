// Stand-in for the IDE host: a failed docker-machine command.
package com.intellij.remote;

public class DockerMachineException extends RuntimeException {
  public DockerMachineException(String message) {
    super(message);
  }

  public DockerMachineException(String message, Throwable cause) {
    super(message, cause);
  }
}
