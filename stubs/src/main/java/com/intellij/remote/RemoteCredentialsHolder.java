// Stand-in for the IDE host: SSH credentials held as plain values.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost;
  private int myPort;
  private String myUserName;
  private String myPrivateKeyFile;
  private boolean myUseKeyPair;
  private String myPassword;

  public void setHost(String host) { myHost = host; }
  public void setPort(int port) { myPort = port; }
  public void setUserName(String userName) { myUserName = userName; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }
  public void setPassword(String password) { myPassword = password; }
}
