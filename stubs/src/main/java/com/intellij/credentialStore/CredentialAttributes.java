// Stand-in for the IDE host: the key under which the password safe keeps credentials.
package com.intellij.credentialStore;

public final class CredentialAttributes {
  private final String myServiceName;
  private final String myUserName;

  public CredentialAttributes(String serviceName) {
    this(serviceName, null, null, false);
  }

  public CredentialAttributes(String serviceName, String userName, Class<?> requestor, boolean passwordMemoryOnly) {
    myServiceName = serviceName;
    myUserName = userName;
  }

  public String getServiceName() { return myServiceName; }

  public String getUserName() { return myUserName; }
}
