/*
 * Gathers the remote targets a connection can use: each SFTP web server config and each remote
 * Python SDK, both wrapped as RemoteConnector. getAllRemoteConnectors lists web servers first,
 * then interpreters; getUniqueRemoteConnectors keeps only the first connector for each distinct
 * RemoteSdkData.
 */
package com.jetbrains.python.remote.console;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import com.jetbrains.plugins.remotesdk.RemoteConnector;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RemoteConnectionUtil {
  /**
   * Duplicates are found through the equals and hashCode of RemoteSdkData in a hash set;
   * first-seen order is kept, so a web server wins over an interpreter with equal data.
   */
  public static List<RemoteConnector> getUniqueRemoteConnectors() {
    List<RemoteConnector> result = Lists.newArrayList();

    final Set<RemoteSdkData> uniqueCredentials = Sets.newHashSet();
    List<RemoteConnector> allRemoteConnectors = getAllRemoteConnectors();
    for (RemoteConnector connector: allRemoteConnectors) {
      RemoteSdkData data = connector.getRemoteSdkData();
      if (!uniqueCredentials.contains(data)) {
        result.add(connector);
        uniqueCredentials.add(data);
      }
    }

    return result;
  }

  public static List<RemoteConnector> getAllRemoteConnectors() {
    List<RemoteConnector> result = Lists.newArrayList();
    result.addAll(collectWebServers());
    result.addAll(collectRemoteInterpreters());
    return result;
  }

  private static List<RemoteConnector> collectRemoteInterpreters() {
    List<RemoteConnector> result = Lists.newArrayList();

    // Only SDKs that PySdkUtil reports as remote are wrapped, and the cast relies on them carrying
    // PyRemoteSdkAdditionalData.
    for (Sdk sdk : PythonSdkType.getAllSdks()) {
      if (PySdkUtil.isRemote(sdk)) {
        result.add(new RemoteInterpreterConnector((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()));
      }
    }

    return result;
  }

  private static Collection<? extends RemoteConnector> collectWebServers() {
    List<RemoteConnector> result = Lists.newArrayList();

    for (WebServerConfig config: RemoteSdkUtil.getSftpServerList()) {
      result.add(new WebServerConnector(config));
    }

    return result;
  }

  /**
   * Holds the interpreter's connection settings in its own RemoteSdkDataHolder, filled once at
   * construction from the SDK data.
   */
  private static class RemoteInterpreterConnector implements RemoteConnector {
    private final RemoteSdkDataHolder myRemoteData = new RemoteSdkDataHolder("");

    public RemoteInterpreterConnector(PyRemoteSdkAdditionalData data) {
      RemoteSdkUtil.copyRemoteSdkData(data, myRemoteData);
    }

    /**
     * Together with the REMOTE_SDK type, this id is what the settings form matches a saved
     * selection against.
     */
    public String getId() {
      return myRemoteData.getFullInterpreterPath();
    }

    public String getName() {
      return myRemoteData.getHost() + ":" + myRemoteData.getPort() + " (Remote interpreter)";
    }

    public RemoteConnectionType getType() {
      return RemoteConnectionType.REMOTE_SDK;
    }

    @Override
    public RemoteSdkData getRemoteSdkData() {
      return myRemoteData;
    }
  }

}
