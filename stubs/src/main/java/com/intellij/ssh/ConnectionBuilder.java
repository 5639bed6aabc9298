// Stand-in for the IDE host (its SSH module): the settings of an SSH connection (JSch), opened on demand.
package com.intellij.ssh;

import com.intellij.remote.RemoteSdkException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class ConnectionBuilder {
  private final String myHost;
  private final int myPort;
  private final String myUserName;
  private final String myPassword;
  private final String myPrivateKeyFile;
  private final String myPassphrase;

  public ConnectionBuilder(String host, int port, String userName, String password, String privateKeyFile, String passphrase) {
    myHost = host;
    myPort = port;
    myUserName = userName;
    myPassword = password;
    myPrivateKeyFile = privateKeyFile;
    myPassphrase = passphrase;
  }

  public String getHost() {
    return myHost;
  }

  /** A new connected session: with the key file if one is set, else with the password. */
  public SshConnection connect() throws RemoteSdkException {
    try {
      JSch jsch = new JSch();
      if (myPrivateKeyFile != null && !myPrivateKeyFile.isEmpty()) jsch.addIdentity(myPrivateKeyFile, myPassphrase);
      Session session = jsch.getSession(myUserName, myHost, myPort);
      if (myPrivateKeyFile == null || myPrivateKeyFile.isEmpty()) session.setPassword(myPassword);
      session.setConfig("StrictHostKeyChecking", "no");
      session.setTimeout(60000);
      session.connect();
      return new SshConnection(session);
    }
    catch (JSchException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  /** An SFTP channel on a new session; closing it ends the session. */
  public SshConnection.SftpChannel openSftpChannel(int timeoutSeconds) throws RemoteSdkException {
    SshConnection connection = connect();
    try {
      ChannelSftp channel = (ChannelSftp)connection.getSession().openChannel("sftp");
      channel.connect(timeoutSeconds * 1000);
      return new SshConnection.SftpChannel(connection, channel);
    }
    catch (JSchException e) {
      connection.close();
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  /** An SFTP channel on a new session, for the SSH module's file operations; closing it ends the session. */
  public com.intellij.ssh.channels.SftpChannel openSftpChannel() throws SshException {
    try {
      SshConnection.SftpChannel channel = openSftpChannel(60);
      return new com.intellij.ssh.channels.SftpChannel(channel.getChannel(), channel.myConnection::close);
    }
    catch (RemoteSdkException e) {
      throw new SshException(e.getMessage(), e);
    }
  }

  /** A connected SSH session. */
  public static class SshConnection implements AutoCloseable {
    private final Session mySession;

    SshConnection(Session session) {
      mySession = session;
    }

    public Session getSession() {
      return mySession;
    }

    public void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException {
      try {
        mySession.setPortForwardingR(remotePort, host, localPort);
      }
      catch (JSchException e) {
        throw new RemoteSdkException(e.getMessage(), e);
      }
    }

    @Override
    public void close() {
      mySession.disconnect();
    }

    public static class SftpChannel implements AutoCloseable {
      private final SshConnection myConnection;
      private final ChannelSftp myChannel;

      SftpChannel(SshConnection connection, ChannelSftp channel) {
        myConnection = connection;
        myChannel = channel;
      }

      public ChannelSftp getChannel() {
        return myChannel;
      }

      @Override
      public void close() {
        myChannel.disconnect();
        myConnection.close();
      }
    }
  }
}
