// Stand-in for the IDE host: one branch per connection type of a remote SDK.
package com.intellij.remote;

public interface RemoteSdkConnectionAcceptor {
  void ssh(RemoteCredentialsHolder cred);

  void vagrant(VagrantBasedCredentialsHolder cred);

  void deployment(WebDeploymentCredentialsHolder cred);

  void docker(DockerCredentialsHolder cred);
}
