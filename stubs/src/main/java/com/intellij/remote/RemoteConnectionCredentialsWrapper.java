// Stand-in for the IDE host: a remote SDK's connection (SSH, Vagrant, deployment server or Docker), handed to the branch of its type.
package com.intellij.remote;

public class RemoteConnectionCredentialsWrapper {
  private Object myCredentials;

  public void setCredentials(Object credentials) {
    myCredentials = credentials;
  }

  public Object getConnectionKey() {
    return myCredentials;
  }

  public void switchType(RemoteSdkConnectionAcceptor acceptor) {
    if (myCredentials instanceof RemoteCredentialsHolder) {
      acceptor.ssh((RemoteCredentialsHolder)myCredentials);
    }
    else if (myCredentials instanceof VagrantBasedCredentialsHolder) {
      acceptor.vagrant((VagrantBasedCredentialsHolder)myCredentials);
    }
    else if (myCredentials instanceof WebDeploymentCredentialsHolder) {
      acceptor.deployment((WebDeploymentCredentialsHolder)myCredentials);
    }
    else if (myCredentials instanceof DockerCredentialsHolder) {
      acceptor.docker((DockerCredentialsHolder)myCredentials);
    }
    else {
      throw new IllegalStateException("No connection");
    }
  }

  /** The kind of connection the held credentials are. */
  public CredentialsType<?> getRemoteConnectionType() {
    if (myCredentials instanceof VagrantBasedCredentialsHolder) return CredentialsType.VAGRANT;
    if (myCredentials instanceof WebDeploymentCredentialsHolder) return CredentialsType.WEB_DEPLOYMENT;
    if (myCredentials instanceof RemoteCredentialsHolder) return CredentialsType.SSH_HOST;
    throw new IllegalStateException("No connection");
  }
}
