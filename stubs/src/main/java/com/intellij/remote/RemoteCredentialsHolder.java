// Stand-in for the IDE host: SSH credentials held as plain values.
package com.intellij.remote;

public class RemoteCredentialsHolder implements MutableRemoteCredentials {
  private String myHost;
  private int myPort;
  private String myUserName;
  private String myPrivateKeyFile;
  private boolean myUseKeyPair;
  private AuthType myAuthType = AuthType.PASSWORD;
  private String myLiteralPort;
  private String myPassword;
  private String myPassphrase;
  private boolean myStorePassword;
  private boolean myStorePassphrase;

  public void setHost(String host) { myHost = host; }
  public void setPort(int port) { myPort = port; }
  public void setUserName(String userName) { myUserName = userName; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }

  public String getHost() { return myHost; }
  public int getPort() { return myPort; }
  public String getUserName() { return myUserName; }
  public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType authType) { myAuthType = authType; }
  public String getLiteralPort() { return myLiteralPort; }
  public void setLiteralPort(String literalPort) { myLiteralPort = literalPort; }
  public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  public String getPassphrase() { return myPassphrase; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  public boolean isStorePassword() { return myStorePassword; }
  public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  public boolean isStorePassphrase() { return myStorePassphrase; }
  public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }

  private boolean myAnonymous;

  public void setAnonymous(boolean anonymous) { myAnonymous = anonymous; }

  public boolean isAnonymous() { return myAnonymous; }

  public boolean isUseKeyPair() { return myUseKeyPair; }

  /**
   * Always false in this stub, whereas IntelliJ's holder returns a stored, settable flag.
   */
  public boolean isSkippingHostKeyVerification() { return false; }

  public void copyFrom(RemoteCredentials from) {
    setHost(from.getHost());
    setPort(from.getPort());
    setAnonymous(from.isAnonymous());
    setUserName(from.getUserName());
    setPassword(from.getPassword());
    setStorePassword(from.isStorePassword());
    setUseKeyPair(from.isUseKeyPair());
    setPrivateKeyFile(from.getPrivateKeyFile());
    setPassphrase(from.getPassphrase());
    setStorePassphrase(from.isStorePassphrase());
  }
}
