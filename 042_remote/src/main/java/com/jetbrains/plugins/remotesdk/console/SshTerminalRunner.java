package com.jetbrains.plugins.remotesdk.console;

import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remotesdk.RemoteSdkData;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;
import com.jetbrains.python.remote.transport.SshRunProcessSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * An SSH terminal: a login shell on the host of the given remote SDK data, over the remote interpreter's SSH
 * transport, shown in a console of the project (null charset: the system default).
 */
public class SshTerminalRunner {
  private static final Logger LOG = Logger.getInstance(SshTerminalRunner.class);

  private final Project myProject;
  private final RemoteSdkData myData;
  private final Charset myCharset;

  public SshTerminalRunner(Project project, RemoteSdkData data, Charset charset) {
    myProject = project;
    myData = data;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  public void run() {
    String title = myData.getUserName() + "@" + myData.getHost() + ":" + myData.getPort();
    try {
      SshRunProcessSession session = PyRemoteProcessUtil.createRunProcessSession(myProject, toTransportData(myData));
      ChannelShell channel = (ChannelShell)session.getSession().openChannel("shell");
      channel.setPty(true);
      ShellProcess process = new ShellProcess(session, channel);
      channel.connect();
      new RunContentExecutor(myProject, new OSProcessHandler(process, "ssh " + title)).withTitle("SSH " + title).run();
    }
    catch (JSchException | IOException e) {
      LOG.info("Can't connect to " + title, e);
      Messages.showErrorDialog(myProject, "Can't connect to " + title + ": " + e.getMessage(), "SSH Terminal");
    }
  }

  private static PythonRemoteSdkAdditionalData toTransportData(RemoteSdkData data) {
    PythonRemoteSdkAdditionalData result = new PythonRemoteSdkAdditionalData();
    result.setHost(data.getHost());
    result.setPort(data.getPort());
    result.setAnonymous(data.isAnonymous());
    result.setUserName(data.getUserName());
    result.setPassword(data.getPassword());
    result.setStorePassword(data.isStorePassword());
    result.setPrivateKeyFile(data.getPrivateKeyFile());
    result.setKnownHostsFile(data.getKnownHostsFile());
    result.setPassphrase(data.getPassphrase());
    result.setStorePassphrase(data.isStorePassphrase());
    result.setUseKeyPair(data.isUseKeyPair());
    return result;
  }

  /**
   * The shell channel as a process: its output (a terminal's, so stderr is merged into it) and input; the
   * exit status once the channel closes; destroy closes the channel and the session.
   */
  private static final class ShellProcess extends Process {
    private final SshRunProcessSession mySession;
    private final ChannelShell myChannel;
    private final InputStream myOutput;
    private final OutputStream myInput;

    ShellProcess(SshRunProcessSession session, ChannelShell channel) throws IOException {
      mySession = session;
      myChannel = channel;
      myOutput = channel.getInputStream();
      myInput = channel.getOutputStream();
    }

    @Override public OutputStream getOutputStream() { return myInput; }
    @Override public InputStream getInputStream() { return myOutput; }
    @Override public InputStream getErrorStream() { return InputStream.nullInputStream(); }

    @Override
    public int waitFor() throws InterruptedException {
      while (!myChannel.isClosed()) Thread.sleep(50);
      mySession.disconnect();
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
      mySession.disconnect();
    }
  }
}
