/*
 * Connector over a deployment server configuration, reported as the DEPLOYMENT_SERVER kind. Its
 * remote data is built from the server's file transfer settings.
 */
package com.jetbrains.python.remote.console;

import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import com.jetbrains.plugins.remotesdk.RemoteConnector;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

public class WebServerConnector implements RemoteConnector {

  private WebServerConfig myConfig;

  public WebServerConnector(WebServerConfig config) {
    myConfig = config;
  }

  public String getId() {
    // RemoteDataProducer matches this id against the stored connection id.
    return myConfig.getId();
  }

  public String getName() {
    return myConfig.getName();
  }

  public RemoteConnectionType getType() {
    return RemoteConnectionType.DEPLOYMENT_SERVER;
  }

  /**
   * Builds a fresh holder on every call, so separate callers never share one instance.
   */
  public RemoteSdkData getRemoteSdkData() {
    RemoteSdkDataHolder data = new RemoteSdkDataHolder("");
    initRemoteSdkData(data);
    return data;
  }


  public void initRemoteSdkData(final RemoteSdkData remoteSdkData) {
    RemoteSdkUtil.initRemoteSdkData(remoteSdkData, myConfig.getFileTransferConfig());
  }

  @Override
  public String toString() {
    return getName();
  }
}
