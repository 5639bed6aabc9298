// Stand-in for the IDE host: the host's Vagrant support (credentials of a Vagrant machine).
package com.intellij.remote;

public abstract class VagrantSupport {
  /** The Vagrantfile defines several machines and none was named. */
  public static class MultipleMachinesException extends Exception {
  }

  public static boolean isNotReadyForSsh(String errorMessage) {
    return false;
  }
}
