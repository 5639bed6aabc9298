// Stand-in for the IDE host: the data of a remote interpreter.
package com.intellij.remote;

public interface RemoteSdkAdditionalData {
  CredentialsType<?> getRemoteConnectionType();
}
