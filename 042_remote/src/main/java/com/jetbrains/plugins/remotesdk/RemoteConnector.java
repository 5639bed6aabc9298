package com.jetbrains.plugins.remotesdk;

import com.intellij.remotesdk.RemoteSdkData;

/**
 * A host an SSH terminal can connect to: a deployment server or a remote interpreter. The type and id
 * are what the SSH terminal settings keep.
 */
public interface RemoteConnector {
  String getId();

  String getName();

  RemoteConnectionType getType();

  RemoteSdkData getRemoteSdkData();
}
