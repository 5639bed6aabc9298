// Stand-in for the IDE host (the remote-SDK plug-in): a command running in an SSH exec channel, as a process.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteSdkException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JschProcess extends Process {
  private final SshRunProcessSession mySession;
  private final ChannelExec myChannel;
  private final InputStream myInputStream;
  private final InputStream myErrorStream;
  private final OutputStream myOutputStream;

  JschProcess(SshRunProcessSession session, String command, int timeout, boolean pty) throws RemoteSdkException {
    mySession = session;
    try {
      myChannel = (ChannelExec)session.getSession().openChannel("exec");
      myChannel.setPty(pty);
      myChannel.setCommand(command);
      myInputStream = myChannel.getInputStream();
      myErrorStream = myChannel.getErrStream();
      myOutputStream = myChannel.getOutputStream();
      myChannel.connect(timeout > 0 ? timeout * 1000 : 0);
    }
    catch (JSchException | IOException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  public SshRunProcessSession getSession() {
    return mySession;
  }

  @Override public OutputStream getOutputStream() { return myOutputStream; }
  @Override public InputStream getInputStream() { return myInputStream; }
  @Override public InputStream getErrorStream() { return myErrorStream; }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(50);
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
  }
}
