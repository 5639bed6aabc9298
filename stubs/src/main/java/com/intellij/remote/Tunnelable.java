// Stand-in for the IDE host: a remote process that can forward ports.
package com.intellij.remote;

public interface Tunnelable {
  void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException;

  void addLocalTunnel(int localPort, int remotePort) throws RemoteSdkException;
}
