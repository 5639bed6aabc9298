// Stand-in for the IDE host (the Python plug-in): what a process on a remote interpreter needs to be started.
package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkException;

public interface PyRemoteProcessConnectionData {
  String getInterpreterPath();

  String getSdkHomePath();

  String getHelpersPath();

  PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() throws RemoteSdkException;
}
