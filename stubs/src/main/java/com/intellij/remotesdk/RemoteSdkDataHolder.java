// Stand-in for the IDE host (older remote SDK API): holds a remote interpreter's connection and paths.
package com.intellij.remotesdk;

import java.util.Objects;

public class RemoteSdkDataHolder implements RemoteSdkData {
  private final String myDefaultHelpersName;
  private String myHost;
  private int myPort;
  private boolean myAnonymous;
  private String myUserName;
  private String myPassword;
  private boolean myStorePassword;
  private String myPrivateKeyFile;
  private String myKnownHostsFile;
  private String myPassphrase;
  private boolean myStorePassphrase;
  private boolean myUseKeyPair;
  private String myInterpreterPath;
  private String myHelpersPath;

  public RemoteSdkDataHolder(String defaultHelpersName) {
    myDefaultHelpersName = defaultHelpersName;
  }

  @Override public String getHost() { return myHost; }
  @Override public void setHost(String host) { myHost = host; }
  @Override public int getPort() { return myPort; }
  @Override public void setPort(int port) { myPort = port; }
  @Override public boolean isAnonymous() { return myAnonymous; }
  @Override public void setAnonymous(boolean anonymous) { myAnonymous = anonymous; }
  @Override public String getUserName() { return myUserName; }
  @Override public void setUserName(String userName) { myUserName = userName; }
  @Override public String getPassword() { return myPassword; }
  @Override public void setPassword(String password) { myPassword = password; }
  @Override public boolean isStorePassword() { return myStorePassword; }
  @Override public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  @Override public String getPrivateKeyFile() { return myPrivateKeyFile; }
  @Override public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  @Override public String getKnownHostsFile() { return myKnownHostsFile; }
  @Override public void setKnownHostsFile(String knownHostsFile) { myKnownHostsFile = knownHostsFile; }
  @Override public String getPassphrase() { return myPassphrase; }
  @Override public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  @Override public boolean isStorePassphrase() { return myStorePassphrase; }
  @Override public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }
  @Override public boolean isUseKeyPair() { return myUseKeyPair; }
  @Override public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }
  @Override public String getInterpreterPath() { return myInterpreterPath; }
  @Override public void setInterpreterPath(String interpreterPath) { myInterpreterPath = interpreterPath; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String helpersPath) { myHelpersPath = helpersPath; }

  public String getDefaultHelpersName() {
    return myDefaultHelpersName;
  }

  /** ssh://user@host:port/interpreter */
  @Override
  public String getFullInterpreterPath() {
    return "ssh://" + (myUserName == null ? "" : myUserName + "@") + myHost + ":" + myPort + (myInterpreterPath == null ? "" : myInterpreterPath);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RemoteSdkDataHolder)) return false;
    RemoteSdkDataHolder that = (RemoteSdkDataHolder)o;
    return myPort == that.myPort && myAnonymous == that.myAnonymous && myUseKeyPair == that.myUseKeyPair &&
           Objects.equals(myHost, that.myHost) && Objects.equals(myUserName, that.myUserName) &&
           Objects.equals(myPassword, that.myPassword) && Objects.equals(myPrivateKeyFile, that.myPrivateKeyFile) &&
           Objects.equals(myInterpreterPath, that.myInterpreterPath) && Objects.equals(myHelpersPath, that.myHelpersPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myHost, myPort, myUserName, myInterpreterPath);
  }
}
