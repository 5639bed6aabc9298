// Stand-in for the IDE host: the remote controller's source of the unattended host's status
package com.intellij.platform.remoteController.cli;

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus;

public interface UnattendedHostStatusProvider {
  UnattendedHostStatus getStatus();
}
