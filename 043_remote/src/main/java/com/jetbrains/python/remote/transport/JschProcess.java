/*
 * Runs one command over an SSH exec channel of a shared session and exposes it through the process
 * interface. The constructor opens and configures the channel, takes its streams and only then
 * connects. exitValue, waitFor and destroy all read or act on that channel. Tunnel and socket
 * requests go to the owning session, so destroy leaves them and the session in place.
 */
package com.jetbrains.python.remote.transport;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PyRemoteSshProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JschProcess extends PyRemoteSshProcess {
  private final static Logger LOG = Logger.getInstance("#" + JschProcess.class.getName());
  private ChannelExec myChannel;
  private SshRunProcessSession mySession;

  private InputStream myInputStream;
  private OutputStream myOutputStream;
  private InputStream myErrorStream;
  private boolean myHasPty;

  JschProcess(SshRunProcessSession session, String command, int tms) throws IOException, SshTransportException {
    this(session, command, tms, false);
  }

  JschProcess(SshRunProcessSession session, String command, int timeoutMs, boolean pty) throws IOException, SshTransportException {
    LOG.info("Executing ssh command: " + command + " for " + session.toString());
    mySession = session;
    myHasPty = pty;
    try {
      myChannel = (ChannelExec)mySession.getSession().openChannel("exec");
      myChannel.setPty(pty);
      myChannel.setCommand(command);
      // Streams are taken before connect so that no output of the remote command is missed.
      setupStreams();
      // A non-positive timeout passes 0 to connect; any other value is multiplied by 1000 first.
      myChannel.connect(timeoutMs > 0 ? timeoutMs*1000 : 0);
    } catch (JSchException e) {
      throw new SshTransportException(e.getMessage(), e);
    }
  }

  public ChannelExec getChannel() {
    return myChannel;
  }

  private void setupStreams() throws IOException {
    // With no local input stream set, data for the command goes only through the stream from
    // getOutputStream.
    myChannel.setInputStream(null);
    myInputStream = myChannel.getInputStream();
    myOutputStream = myChannel.getOutputStream();
    myErrorStream = myChannel.getErrStream();
  }

  @Override
  public InputStream getInputStream() {
    return myInputStream;
  }

  @Override
  public OutputStream getOutputStream() {
    return myOutputStream;
  }

  @Override
  public InputStream getErrorStream() {
    return myErrorStream;
  }

  @Override
  public int exitValue() {
    // Follows the Process contract: asking before the command ends throws. A channel closed
    // without an exit status yields a negative value.
    if (isRunning()) {
      throw new IllegalThreadStateException();
    }

    return myChannel.getExitStatus();
  }

  private boolean isRunning() {
    // JSch reports -1 until the remote exit status arrives, and a dropped connection also counts
    // as finished.
    return myChannel.getExitStatus() < 0 && myChannel.isConnected();
  }

  @Override
  public void destroy() {
    if (myChannel.isConnected()) {
      myChannel.disconnect();
    }
  }

  @Override
  public int waitFor() throws InterruptedException {
    // Polls every 100 ms until the status arrives or the channel closes.
    while (isRunning()) {
      Thread.sleep(100);
    }

    return exitValue();
  }

  public void addRemoteTunnel(int remotePort, String host, int localPort) throws PyRemoteInterpreterException {
   mySession.addRemoteTunnel(remotePort, host, localPort);
  }
  
  public void addLocalTunnel(int localPort, String host, int remotePort) throws PyRemoteInterpreterException {
    mySession.addLocalTunnel(localPort, host, remotePort);
  }

  public Pair<String, Integer> obtainRemoteSocket(String interpreterPath) throws PyRemoteInterpreterException {
    try {
      return PyRemoteSdkUtil.obtainRemoteSocket(mySession, interpreterPath);
    }
    catch (Exception e) {
      throw new PyRemoteInterpreterException(e.getMessage(), e);
    }
  }


  public boolean hasPty() {
    return myHasPty;
  }

  public boolean sendCtrlC() {
    try {
      // Byte 3 is the ETX control character that Ctrl-C produces; false means the write or flush
      // failed.
      myOutputStream.write(3);
      myOutputStream.flush();
    } catch (IOException e) {
      return false;
    }
    return true;
  }
}
