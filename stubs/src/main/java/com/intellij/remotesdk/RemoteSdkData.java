// Stand-in for the IDE host (older remote SDK API): a remote interpreter's connection and paths.
package com.intellij.remotesdk;

public interface RemoteSdkData extends RemoteCredentials {
  void setHost(String host);

  void setPort(int port);

  boolean isAnonymous();

  void setAnonymous(boolean anonymous);

  String getUserName();

  void setUserName(String userName);

  String getPassword();

  void setPassword(String password);

  boolean isStorePassword();

  void setStorePassword(boolean storePassword);

  String getPrivateKeyFile();

  void setPrivateKeyFile(String privateKeyFile);

  String getKnownHostsFile();

  void setKnownHostsFile(String knownHostsFile);

  String getPassphrase();

  void setPassphrase(String passphrase);

  boolean isStorePassphrase();

  void setStorePassphrase(boolean storePassphrase);

  boolean isUseKeyPair();

  void setUseKeyPair(boolean useKeyPair);

  String getInterpreterPath();

  void setInterpreterPath(String interpreterPath);

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  String getFullInterpreterPath();
}
