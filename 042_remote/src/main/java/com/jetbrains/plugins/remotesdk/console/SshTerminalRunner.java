/*
 * run() converts the stored connection data into the interpreter's transport data and opens a
 * session. It then starts a shell channel with a pseudo-terminal and hands it to a process handler
 * for display. A connection or SDK failure is logged and shown in an error dialog, and no console
 * is opened.
 */
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.ssh.process.SshChannelProcess;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;
import com.jetbrains.python.remote.transport.SshRunProcessSession;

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
    // After construction the charset is never null.
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  public void run() {
    // For example, user dev, host build and port 22 give dev@build:22.
    String title = myData.getUserName() + "@" + myData.getHost() + ":" + myData.getPort();
    try {
      SshRunProcessSession session = PyRemoteProcessUtil.createRunProcessSession(myProject, toTransportData(myData));
      // The cast holds because JSch returns a ChannelShell for the "shell" channel type.
      ChannelShell channel = (ChannelShell)session.getSession().openChannel("shell");
      // A pseudo-terminal lets the remote shell run interactively, with prompts and line editing.
      channel.setPty(true);
      // the shell as a process: a terminal's output (its errors merged in) and input; the session ends with it
      SshChannelProcess process = new SshChannelProcess(channel, session::disconnect, 0);
      // The handler reads the channel process's streams, and the executor shows them in a run tab
      // titled SSH followed by the connection title.
      new RunContentExecutor(myProject, new OSProcessHandler(process, "ssh " + title)).withTitle("SSH " + title).run();
    }
    catch (JSchException | RemoteSdkException e) {
      LOG.info("Can't connect to " + title, e);
      Messages.showErrorDialog(myProject, "Can't connect to " + title + ": " + e.getMessage(), "SSH Terminal");
    }
  }

  /**
   * Copies each connection field onto the transport data type that the run-process session factory
   * takes.
   */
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
}
