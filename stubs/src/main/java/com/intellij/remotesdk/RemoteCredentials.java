// Stand-in for the IDE host (older remote SDK API): where a remote interpreter is reached over SSH.
package com.intellij.remotesdk;

public interface RemoteCredentials {
  String getHost();

  int getPort();
}
