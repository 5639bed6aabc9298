// Stand-in for the IDE host: a remote SDK reached through a Vagrant machine (its instance folder and machine name).
package com.intellij.remote;

import java.util.Objects;

public class VagrantBasedCredentialsHolder {
  private final String myVagrantFolder;
  private final String myMachineName;

  public VagrantBasedCredentialsHolder(String vagrantFolder, String machineName) {
    myVagrantFolder = vagrantFolder;
    myMachineName = machineName;
  }

  public String getVagrantFolder() {
    return myVagrantFolder;
  }

  public String getMachineName() {
    return myMachineName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VagrantBasedCredentialsHolder &&
           Objects.equals(myVagrantFolder, ((VagrantBasedCredentialsHolder)o).myVagrantFolder) &&
           Objects.equals(myMachineName, ((VagrantBasedCredentialsHolder)o).myMachineName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myVagrantFolder, myMachineName);
  }
}
