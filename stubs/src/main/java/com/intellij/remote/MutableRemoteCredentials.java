// Stand-in for the IDE host: SSH credentials that an editor can change.
package com.intellij.remote;

public interface MutableRemoteCredentials extends RemoteCredentials {
  void setHost(String host);

  void setPort(int port);

  void setUserName(String userName);

  void setPassword(String password);

  void setStorePassword(boolean storePassword);

  void setUseKeyPair(boolean useKeyPair);

  void setPrivateKeyFile(String privateKeyFile);

  void setPassphrase(String passphrase);

  void setStorePassphrase(boolean storePassphrase);
}
