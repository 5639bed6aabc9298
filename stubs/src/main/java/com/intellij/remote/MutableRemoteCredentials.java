// Stand-in for the IDE host: SSH credentials that an editor can change.
package com.intellij.remote;

public interface MutableRemoteCredentials extends RemoteCredentials {
  void setHost(String host);

  void setPort(int port);

  void setUserName(String userName);

  void setPassword(String password);

  void setStorePassword(boolean storePassword);

  default void setUseKeyPair(boolean useKeyPair) {
  }

  void setPrivateKeyFile(String privateKeyFile);

  void setPassphrase(String passphrase);

  void setStorePassphrase(boolean storePassphrase);

  boolean isSkippingHostKeyVerification();

  AuthType getAuthType();

  void setAuthType(AuthType authType);

  String getHost();

  String getLiteralPort();

  void setLiteralPort(String literalPort);

  String getPassphrase();

  String getPassword();

  int getPort();

  String getPrivateKeyFile();

  String getUserName();

  boolean isStorePassphrase();

  boolean isStorePassword();
}
