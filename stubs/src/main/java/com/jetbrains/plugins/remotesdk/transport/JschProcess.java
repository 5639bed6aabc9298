// Stand-in for the IDE host (the remote-SDK plug-in): a command running in an SSH exec channel, as a process.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshChannelProcess;

public class JschProcess extends SshChannelProcess {
  private final SshRunProcessSession mySession;

  JschProcess(SshRunProcessSession session, String command, int timeout, boolean pty) throws RemoteSdkException {
    super(exec(session.getSession(), command, pty, () -> { }), () -> { }, timeout > 0 ? timeout * 1000 : 0);
    mySession = session;
  }

  public SshRunProcessSession getSession() {
    return mySession;
  }
}
