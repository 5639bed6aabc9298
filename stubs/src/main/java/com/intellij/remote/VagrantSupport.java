// Stand-in for the IDE host: the host's Vagrant support (credentials of a Vagrant machine).
package com.intellij.remote;

public abstract class VagrantSupport {
  /** The Vagrantfile defines several machines and none was named. */
  public static class MultipleMachinesException extends Exception {
  }

  /** The registered Vagrant support, or null where none is (then the callers tell the user it is missing). */
  public static VagrantSupport getInstance() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getService(VagrantSupport.class);
  }

  public static void showMissingVagrantSupportMessage(com.intellij.openapi.project.Project project) {
  }

  public RemoteCredentials getCredentials(String vagrantFolder, String machineName) throws java.io.IOException {
    return null;
  }

  public boolean checkVagrantRunning(String vagrantFolder, String machineName, boolean askToRunIfDown) {
    return false;
  }

  public static boolean isNotReadyForSsh(String errorMessage) {
    return false;
  }

  /** Brings the Vagrant machine up (the host's Vagrant support; none here). */
  public void runVagrant(String vagrantFolder, String machineName) throws com.intellij.execution.ExecutionException {
  }
}
