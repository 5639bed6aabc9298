// Stand-in for the IDE host (the Python plug-in): a remote interpreter's SSH credentials and paths as plain values.
package com.jetbrains.python.remote;

import com.intellij.remote.RemoteCredentialsHolder;

public class PyRemoteSdkCredentialsHolder extends RemoteCredentialsHolder implements PyRemoteSdkCredentials {
  private String myInterpreterPath;
  private String myHelpersPath;

  @Override public String getInterpreterPath() { return myInterpreterPath; }
  public void setInterpreterPath(String interpreterPath) { myInterpreterPath = interpreterPath; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  public void setHelpersPath(String helpersPath) { myHelpersPath = helpersPath; }
}
