// Stand-in for the IDE host (the remote-SDK plug-in): an SSH session (JSch) that runs commands as processes.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteSdkException;
import com.jcraft.jsch.Session;

public class SshRunProcessSession {
  private final Session mySession;

  public SshRunProcessSession(Session session) {
    mySession = session;
  }

  public Session getSession() {
    return mySession;
  }

  /** Runs the command in an exec channel (with a terminal if asked); the timeout is in seconds, 0: none. */
  public JschProcess exec(String command, int timeout, boolean allocatePty) throws RemoteSdkException {
    return new JschProcess(this, command, timeout, allocatePty);
  }

  public boolean isConnected() {
    return mySession.isConnected();
  }

  public void disconnect() {
    if (mySession.isConnected()) mySession.disconnect();
  }

  @Override
  public String toString() {
    return mySession.getUserName() + "@" + mySession.getHost() + ":" + mySession.getPort();
  }
}
