/*
 * Wraps one JSch session and starts remote commands on it, each as a JschProcess that keeps a
 * reference back to this wrapper for tunnelling. The wrapper does not open the session: callers
 * pass one in and later end it with disconnect.
 */
package com.jetbrains.python.remote.transport;

import com.intellij.openapi.diagnostic.Logger;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jetbrains.python.remote.PyRemoteInterpreterException;

import java.io.IOException;

public class SshRunProcessSession {

  private static final Logger LOG = Logger.getInstance("#" + SshRunProcessSession.class.getName());

  private final Session mySession;

  public SshRunProcessSession(Session session) {
    mySession = session;
    LOG.info("Creating new ssh session: " + toString());
  }

  @Override
  public String toString() {
    // The user@host:port form is used by the log lines here and in JschProcess.
    return mySession.getUserName() + "@" + mySession.getHost() + ":" + mySession.getPort();
  }

  public Session getSession() {
    return mySession;
  }

  public JschProcess exec(String command) throws IOException, SshTransportException {
    // Timeout 0 and no pseudo-terminal by default.
    return exec(command, 0);
  }

  public JschProcess exec(String command, int timeout) throws IOException, SshTransportException {
    return new JschProcess(this, command, timeout);
  }

  public JschProcess exec(String command, int timeout, boolean allocatePty) throws IOException, SshTransportException {
    return new JschProcess(this, command, timeout, allocatePty);
  }

  public void disconnect() {
    // The guard makes repeated calls on a closed session do nothing.
    if (mySession.isConnected()) {
      mySession.disconnect();
    }
  }

  public void addRemoteTunnel(int remotePort, String host, int localPort) throws PyRemoteInterpreterException {
    try {
      // Remote forwarding: connections to remotePort on the server reach host:localPort from this
      // side, and JSch failures become PyRemoteInterpreterException.
      mySession.setPortForwardingR(remotePort, host, localPort);
    }
    catch (JSchException e) {
      throw new PyRemoteInterpreterException("Cant set remote tunneling", e);
    }
  }

  public void addLocalTunnel(int localPort, String host, int remotePort) throws PyRemoteInterpreterException {
    try {
      // Local forwarding works the other way: localPort here reaches host:remotePort through the
      // server.
      mySession.setPortForwardingL(localPort, host, remotePort);
    }
    catch (JSchException e) {
      throw new PyRemoteInterpreterException("Cant set local tunneling", e);
    }
  }

  public boolean isConnected() {
    return mySession.isConnected();
  }

}
