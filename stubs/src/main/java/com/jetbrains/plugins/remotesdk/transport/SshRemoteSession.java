// Stand-in for the IDE host (the remote-SDK plug-in): an SSH session that forwards ports.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteSdkException;

public interface SshRemoteSession {
  void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException;

  void addLocalTunnel(int localPort, String host, int remotePort) throws RemoteSdkException;
}
