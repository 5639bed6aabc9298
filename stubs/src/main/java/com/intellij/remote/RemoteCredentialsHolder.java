// Stand-in for the IDE host: SSH credentials held as plain values.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost;
  private int myPort;
  private String myUserName;
  private String myPrivateKeyFile;
  private boolean myUseKeyPair;

  @Override public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  @Override public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  @Override public String getUserName() { return myUserName; }
  public void setUserName(String userName) { myUserName = userName; }
  @Override public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  @Override public boolean isUseKeyPair() { return myUseKeyPair; }
  public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }
}
