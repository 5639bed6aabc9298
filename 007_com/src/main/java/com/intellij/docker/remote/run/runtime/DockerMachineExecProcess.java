/*
 * Adds SSH tunnels to the Docker exec process, so ports can be forwarded in either direction
 * between the local side and the Docker host. Each tunnel call gets an SSH session from the shared
 * SshConnectionManager using credentials built for the host. Both kinds of tunnel end at the
 * Docker host, not at a container address.
 */
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.DockerClient;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.Tunnelable;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionManager;
import com.jetbrains.plugins.remotesdk.transport.SshRemoteSession;

import org.jetbrains.annotations.NotNull;

public class DockerMachineExecProcess extends DockerExecProcess implements Tunnelable {

  public DockerMachineExecProcess(@NotNull DockerClient dockerClient, @NotNull String containerId, @NotNull String dockerHost,
                                  boolean removeContainer) {
    super(dockerClient, containerId, dockerHost, removeContainer);
  }

  @Override
  public void addRemoteTunnel(int remotePort, String localHost, int localPort) throws RemoteSdkException {
    getSshSession().addRemoteTunnel(remotePort, localHost, localPort);
  }

  @Override
  public void addLocalTunnel(int localPort, int remotePort) throws RemoteSdkException {
    // The remote end of a local tunnel is the Docker host at remotePort.
    getSshSession().addLocalTunnel(localPort, getDockerHost(), remotePort);
  }

  private SshRemoteSession getSshSession() throws RemoteSdkException {
    SshConnectionManager connectionManager = SshConnectionManager.getInstance();
    // A session is requested on every tunnel call; whether it is reused is up to the connection
    // manager.
    return connectionManager.getSession(getDockerMachineCredentials());
  }

  private RemoteCredentials getDockerMachineCredentials() {
    // Fresh credentials are built on each call, pointing at the Docker host on SSH port 22 with a
    // fixed user name and password.
    final RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    credentials.setHost(getDockerHost());
    credentials.setPort(22);
    credentials.setUserName("docker");
    credentials.setPassword("tcuser");
    return credentials;
  }
}
