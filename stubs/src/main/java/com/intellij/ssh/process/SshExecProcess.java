// Stand-in for the IDE host (its SSH module): a command running in an SSH exec channel (JSch), as a process.
package com.intellij.ssh.process;

import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;

public class SshExecProcess extends SshChannelProcess {
  private final ConnectionBuilder.SshConnection myConnection;

  public SshExecProcess(ConnectionBuilder.SshConnection connection, String command, boolean pty) throws RemoteSdkException {
    super(exec(connection.getSession(), command, pty, connection::close), connection::close, 0);
    myConnection = connection;
  }

  @Override
  public boolean isDisconnected() {
    return !myConnection.getSession().isConnected();
  }
}
