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

  /** The connection, as the host's credentials producers take it. */
  public com.intellij.remote.RemoteConnectionCredentialsWrapper connectionCredentials() {
    com.intellij.remote.RemoteConnectionCredentialsWrapper wrapper = new com.intellij.remote.RemoteConnectionCredentialsWrapper();
    wrapper.setCredentials(myCredentials);
    return wrapper;
  }

  public PyRemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction)
    throws InterruptedException, com.intellij.execution.ExecutionException {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  /** The SSH credentials of the connection (through the remote interpreters' manager's producer), with this interpreter's paths. */
  public PyRemoteSdkCredentials getRemoteSdkCredentials(com.intellij.openapi.project.Project project, boolean allowSynchronousInteraction)
    throws InterruptedException, com.intellij.execution.ExecutionException {
    return PythonRemoteInterpreterManager.getInstance().getRemoteSdkCredentialsProducer(credentials -> {
      PyRemoteSdkCredentialsHolder holder = new PyRemoteSdkCredentialsHolder();
      holder.copyFrom(credentials);
      holder.setInterpreterPath(getInterpreterPath());
      holder.setHelpersPath(getHelpersPath());
      return holder;
    }, connectionCredentials()).getRemoteSdkCredentials(allowSynchronousInteraction);
  }
}
