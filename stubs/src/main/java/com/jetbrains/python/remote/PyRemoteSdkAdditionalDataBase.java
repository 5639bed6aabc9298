// Stand-in for the IDE host (the Python plug-in): a remote interpreter's data (paths and connection).
package com.jetbrains.python.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;

public class PyRemoteSdkAdditionalDataBase implements RemoteSdkAdditionalData {
  private String myInterpreterPath;
  private String myHelpersPath;
  private CredentialsType<?> myConnectionType;
  private Object myCredentials;

  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  public void setInterpreterPath(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  public String getSdkId() {
    return null;
  }

  public String getHelpersPath() {
    return myHelpersPath;
  }

  public void setHelpersPath(String helpersPath) {
    myHelpersPath = helpersPath;
  }

  @Override
  public CredentialsType<?> getRemoteConnectionType() {
    return myConnectionType;
  }

  /** The connection's credentials, of the class its type names. */
  public <T> void setCredentials(CredentialsType<T> type, T credentials) {
    myConnectionType = type;
    myCredentials = credentials;
  }

  @SuppressWarnings("unchecked")
  public <T> T getCredentials(CredentialsType<T> type) {
    return myConnectionType == type ? (T)myCredentials : null;
  }
}
