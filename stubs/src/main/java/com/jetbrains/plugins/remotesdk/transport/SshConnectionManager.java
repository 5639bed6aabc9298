// Stand-in for the IDE host (the remote-SDK plug-in): SSH sessions (newer API: none here; older API: JSch with password or key).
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

  public SshRunProcessSession getSession(com.intellij.openapi.project.Project project, com.intellij.remotesdk.RemoteSdkData data)
    throws RemoteSdkException {
    try {
      com.jcraft.jsch.JSch jsch = new com.jcraft.jsch.JSch();
      if (data.getKnownHostsFile() != null && !data.getKnownHostsFile().isEmpty()) jsch.setKnownHosts(data.getKnownHostsFile());
      if (data.isUseKeyPair()) jsch.addIdentity(data.getPrivateKeyFile(), data.getPassphrase());
      com.jcraft.jsch.Session session = jsch.getSession(data.getUserName(), data.getHost(), data.getPort());
      if (!data.isUseKeyPair()) session.setPassword(data.getPassword());
      session.setConfig("StrictHostKeyChecking", "no");
      session.setTimeout(60000);
      session.connect();
      return new SshRunProcessSession(session);
    }
    catch (com.jcraft.jsch.JSchException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }
}
