// Stand-in for the IDE host (the Python plug-in): SSH credentials of a remote interpreter, with its paths.
package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkCredentials;

public interface PyRemoteSdkCredentials extends RemoteSdkCredentials {
  String getInterpreterPath();

  String getHelpersPath();
}
