// Stand-in for the IDE host: the data of a remote interpreter.
package com.intellij.remote;

public interface RemoteSdkAdditionalData {
  CredentialsType<?> getRemoteConnectionType();

  default com.intellij.util.PathMappingSettings getPathMappings() {
    return new com.intellij.util.PathMappingSettings();
  }

  default String getSdkId() {
    return null;
  }
}
