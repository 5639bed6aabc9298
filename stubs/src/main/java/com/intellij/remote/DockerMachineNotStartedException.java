// Stand-in for the IDE host: a docker-machine that is not running.
package com.intellij.remote;

public class DockerMachineNotStartedException extends DockerMachineCommandException {
  private final String myMachineName;

  public DockerMachineNotStartedException(String machineName, int exitCode, String stderr) {
    super(exitCode, stderr);
    myMachineName = machineName;
  }

  public String getMachineName() {
    return myMachineName;
  }
}
