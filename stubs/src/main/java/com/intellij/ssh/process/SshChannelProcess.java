// Stand-in helper for the IDE host's SSH processes (the SSH module's exec process, the remote-SDK plug-in's JSch process,
// 042's SSH terminal shell): a JSch channel as a process; what the channel runs on is closed once it ends or is destroyed.
package com.intellij.ssh.process;

import com.google.common.net.HostAndPort;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshChannelProcess extends RemoteProcess {
  private final Channel myChannel;
  private final Runnable myClose;
  private final InputStream myInputStream;
  private final InputStream myErrorStream;
  private final OutputStream myOutputStream;

  /** Connects the channel (its streams taken first, so no early output is lost); a shell's errors come in its output. */
  public SshChannelProcess(Channel channel, Runnable close, int timeoutMillis) throws RemoteSdkException {
    myChannel = channel;
    myClose = close;
    try {
      myInputStream = channel.getInputStream();
      myErrorStream = channel instanceof ChannelExec exec ? exec.getErrStream() : InputStream.nullInputStream();
      myOutputStream = channel.getOutputStream();
      channel.connect(timeoutMillis);
    }
    catch (JSchException | IOException e) {
      close.run();
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  @Override public OutputStream getOutputStream() { return myOutputStream; }
  @Override public InputStream getInputStream() { return myInputStream; }
  @Override public InputStream getErrorStream() { return myErrorStream; }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(50);
    myClose.run();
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
    myClose.run();
  }

  @Override
  public boolean killProcessTree() {
    destroy();
    return true;
  }

  @Override
  public boolean isDisconnected() {
    return !myChannel.isConnected();
  }

  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    return null;
  }

  /** An exec channel of the session that runs the command, with a terminal or not; where none opens, closes what it runs on. */
  public static ChannelExec exec(com.jcraft.jsch.Session session, String command, boolean pty, Runnable close) throws RemoteSdkException {
    try {
      ChannelExec channel = (ChannelExec)session.openChannel("exec");
      channel.setPty(pty);
      channel.setCommand(command);
      return channel;
    }
    catch (JSchException e) {
      close.run();
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }
}
