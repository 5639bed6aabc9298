// Stand-in for the IDE host: a kind of remote-interpreter connection.
package com.intellij.remote;

/**
 * Only a name here; IntelliJ's class also declares abstract credential-handling methods.
 */
public abstract class CredentialsType<T> {
  private final String myName;

  protected CredentialsType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public static final CredentialsType<RemoteCredentialsHolder> SSH_HOST = new CredentialsType<>("SSH Credentials") {};
  public static final CredentialsType<VagrantBasedCredentialsHolder> VAGRANT = new CredentialsType<>("Vagrant") {};
  public static final CredentialsType<WebDeploymentCredentialsHolder> WEB_DEPLOYMENT = new CredentialsType<>("Web Deployment") {};
}
