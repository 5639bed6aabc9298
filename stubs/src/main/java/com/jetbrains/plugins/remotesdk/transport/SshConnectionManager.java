// Stand-in for the IDE host (the remote-SDK plug-in): SSH sessions by credentials; no SSH transport here, so getting one fails.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkException;

public class SshConnectionManager {
  private static final SshConnectionManager INSTANCE = new SshConnectionManager();

  public static SshConnectionManager getInstance() {
    return INSTANCE;
  }

  public SshRemoteSession getSession(RemoteCredentials credentials) throws RemoteSdkException {
    throw new RemoteSdkException("No SSH transport");
  }
}
