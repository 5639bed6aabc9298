package com.intellij.docker.remote.run.runtime;

import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.Tunnelable;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionManager;
import com.jetbrains.plugins.remotesdk.transport.SshRemoteSession;

import org.jetbrains.annotations.NotNull;

/**
 * Tunnelable implementation based on SSH port forwarding to the docker machine.
 */
public class DockerMachineExecProcess extends DockerExecProcess implements Tunnelable {

  public DockerMachineExecProcess(@NotNull RemoteDockerApplicationRuntime applicationRuntime,
                                  @NotNull String dockerHost,
                                  boolean removeContainer) {
    super(applicationRuntime, dockerHost, removeContainer);
  }

  /**
   * Makes a reverse tunnel from {@code remotePort} on the docker machine to {@code localPort} on {@code host}.
   *
   * @param remotePort the port on the docker machine.
   * @param host       host name to expose.
   * @param localPort  the port on the host that will be exposed.
   * @throws RemoteSdkException
   */
  @Override
  public void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException {
    // Both tunnel kinds go through the session that SshConnectionManager returns for the machine
    // credentials.
    getSshSession().addRemoteTunnel(remotePort, host, localPort);
  }
  /**
   * Makes a direct SSH tunnel from {@code localPort} on the local host to {@code remotePort} on the docker host.
   *
   * @param localPort  the port on the local host.
   * @param remotePort the port on the docker host that will be exposed.
   * @throws RemoteSdkException
   */
  @Override
  public void addLocalTunnel(int localPort, int remotePort) throws RemoteSdkException {
    // the target host is the docker host name as seen from the machine
    getSshSession().addLocalTunnel(localPort, getDockerHost(), remotePort);
  }

  /**
   * The session is looked up on every call; any reuse is up to SshConnectionManager.
   */
  private SshRemoteSession getSshSession()
    throws RemoteSdkException {
    SshConnectionManager connectionManager = SshConnectionManager.getInstance();
    return connectionManager.getSession(getDockerMachineCredentials());
  }

  /**
   * Built fresh on each call from the docker host name, with SSH port fixed at 22 and a fixed user
   * name.
   */
  private RemoteCredentials getDockerMachineCredentials() {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    credentials.setHost(getDockerHost());
    credentials.setPort(22);
    credentials.setUserName("docker");
    credentials.setPassword("tcuser");
    return credentials;
  }
}
