// Stand-in for the IDE host: SSH credentials held as plain values.
package com.intellij.remote;

public class RemoteCredentialsHolder implements MutableRemoteCredentials {
  private String myHost;
  private int myPort;
  private String myUserName;
  private String myPrivateKeyFile;
  private boolean myUseKeyPair;
  private boolean myAnonymous;
  private String myPassword;
  private boolean myStorePassword;
  private String myPassphrase;
  private boolean myStorePassphrase;

  public void setHost(String host) { myHost = host; }
  public void setPort(int port) { myPort = port; }
  public void setUserName(String userName) { myUserName = userName; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }
  public void setAnonymous(boolean anonymous) { myAnonymous = anonymous; }
  public void setPassword(String password) { myPassword = password; }
  public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }

  public String getHost() { return myHost; }
  public int getPort() { return myPort; }
  public boolean isAnonymous() { return myAnonymous; }
  public String getUserName() { return myUserName; }
  public String getPassword() { return myPassword; }
  public boolean isStorePassword() { return myStorePassword; }
  public boolean isUseKeyPair() { return myUseKeyPair; }
  public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public String getPassphrase() { return myPassphrase; }
  public boolean isStorePassphrase() { return myStorePassphrase; }

  private AuthType myAuthType = AuthType.PASSWORD;

  private String myLiteralPort;

  public AuthType getAuthType() { return myAuthType; }

  public void setAuthType(AuthType authType) { myAuthType = authType; }

  public String getLiteralPort() { return myLiteralPort; }

  public void setLiteralPort(String literalPort) { myLiteralPort = literalPort; }

  public boolean isSkippingHostKeyVerification() { return false; }
}
