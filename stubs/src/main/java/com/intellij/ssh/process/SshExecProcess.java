// Stand-in for the IDE host (its SSH module): a command running in an SSH exec channel (JSch), as a process.
package com.intellij.ssh.process;

import com.google.common.net.HostAndPort;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshExecProcess extends RemoteProcess {
  private final ConnectionBuilder.SshConnection myConnection;
  private final ChannelExec myChannel;
  private final InputStream myInputStream;
  private final InputStream myErrorStream;
  private final OutputStream myOutputStream;

  public SshExecProcess(ConnectionBuilder.SshConnection connection, String command, boolean pty) throws RemoteSdkException {
    myConnection = connection;
    try {
      myChannel = (ChannelExec)connection.getSession().openChannel("exec");
      myChannel.setPty(pty);
      myChannel.setCommand(command);
      myInputStream = myChannel.getInputStream();
      myErrorStream = myChannel.getErrStream();
      myOutputStream = myChannel.getOutputStream();
      myChannel.connect();
    }
    catch (JSchException | IOException e) {
      connection.close();
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  @Override public OutputStream getOutputStream() { return myOutputStream; }
  @Override public InputStream getInputStream() { return myInputStream; }
  @Override public InputStream getErrorStream() { return myErrorStream; }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(50);
    myConnection.close();
    return myChannel.getExitStatus();
  }

  @Override
  public int exitValue() {
    if (!myChannel.isClosed()) throw new IllegalThreadStateException("running");
    return myChannel.getExitStatus();
  }

  @Override
  public void destroy() {
    myChannel.disconnect();
    myConnection.close();
  }

  @Override
  public boolean killProcessTree() {
    destroy();
    return true;
  }

  @Override
  public boolean isDisconnected() {
    return !myConnection.getSession().isConnected();
  }

  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    return null;
  }
}
