// Stand-in for the IDE host: the Vagrant machine of a remote SDK is not running.
package com.intellij.remote;

public class VagrantNotStartedException extends RuntimeException {
  public VagrantNotStartedException(String message, String vagrantFolder, String machineName) {
    super(message);
  }

}
