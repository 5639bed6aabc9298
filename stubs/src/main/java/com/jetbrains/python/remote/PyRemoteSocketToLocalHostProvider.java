// Stand-in for the IDE host (the Python plug-in): tells a remote process how to reach a local port.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;

public interface PyRemoteSocketToLocalHostProvider {
  Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException;
}
