// Stand-in for the IDE host: a docker-machine command that exited with an error.
package com.intellij.remote;

public class DockerMachineCommandException extends DockerMachineException {
  public DockerMachineCommandException(String message) {
    super(message);
  }

  public DockerMachineCommandException(int exitCode, String stderr) {
    super("docker-machine exited with code " + exitCode + ": " + stderr);
  }
}
