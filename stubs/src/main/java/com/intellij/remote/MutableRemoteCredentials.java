// Stand-in for the IDE host: SSH credentials that can be changed.
package com.intellij.remote;

public interface MutableRemoteCredentials extends RemoteCredentials {
  boolean isSkippingHostKeyVerification();

  AuthType getAuthType();

  void setAuthType(AuthType authType);

  String getHost();

  void setHost(String host);

  String getLiteralPort();

  void setLiteralPort(String literalPort);

  String getPassphrase();

  void setPassphrase(String passphrase);

  String getPassword();

  void setPassword(String password);

  int getPort();

  void setPort(int port);

  String getPrivateKeyFile();

  void setPrivateKeyFile(String privateKeyFile);

  String getUserName();

  void setUserName(String userName);

  boolean isStorePassphrase();

  void setStorePassphrase(boolean storePassphrase);

  boolean isStorePassword();

  void setStorePassword(boolean storePassword);
}
