// Stand-in for the IDE host: a process that runs on another machine.
package com.intellij.remote;

import com.google.common.net.HostAndPort;

public abstract class RemoteProcess extends Process {
  public abstract boolean killProcessTree();

  public abstract boolean isDisconnected();

  public abstract HostAndPort getLocalTunnel(int remotePort);
}
