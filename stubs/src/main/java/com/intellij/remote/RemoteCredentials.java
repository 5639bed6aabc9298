// Stand-in for the IDE host: where a remote interpreter is reached over SSH.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  boolean isAnonymous();

  String getUserName();

  String getPassword();

  boolean isStorePassword();

  boolean isUseKeyPair();

  String getPrivateKeyFile();

  String getPassphrase();

  boolean isStorePassphrase();
}
