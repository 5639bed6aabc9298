// Stand-in for the IDE host: where a remote interpreter is reached over SSH.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  default boolean isAnonymous() {
    return false;
  }

  String getUserName();

  String getPassword();

  boolean isStorePassword();

  default boolean isUseKeyPair() {
    return false;
  }

  String getPrivateKeyFile();

  String getPassphrase();

  boolean isStorePassphrase();
}
