/*
 * Supplies connection details for running a Python interpreter inside Docker. Interpreter, SDK and
 * helpers values come straight from the shared credentials object. The Docker account is looked up
 * by a name that a subclass provides. getPyRemoteSocketToLocalHostProvider depends on that lookup,
 * so a missing or unknown account name surfaces there as a RemoteSdkException.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyRemoteProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

public abstract class PyBaseDockerProcessConnectionData implements PyRemoteProcessConnectionData {
  @NotNull
  protected final PyRemoteSdkAdditionalDataBase myCommonCredentials;

  public PyBaseDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials) {
    myCommonCredentials = commonCredentials;
  }

  @Override
  public String getInterpreterPath() {
    return myCommonCredentials.getInterpreterPath();
  }

  @Override
  public String getSdkHomePath() {
    // Returns the SDK id, not a filesystem path, as the home path value.
    return myCommonCredentials.getSdkId();
  }

  @Override
  public String getHelpersPath() {
    return myCommonCredentials.getHelpersPath();
  }

  @NotNull
  public abstract String getId();

  @NotNull
  public DockerCloudConfiguration getAccount() throws RemoteSdkException {
    DockerCloudConfiguration configuration = getRemoteServer().getConfiguration();
    assert configuration != null;
    return configuration;
  }

  /**
   * Resolves the account by name among Docker cloud servers. An empty or null name and a name with
   * no matching server both end in RemoteSdkException, never in a null return.
   */
  @NotNull
  public RemoteServer<DockerCloudConfiguration> getRemoteServer() throws RemoteSdkException {
    String accountName = getDockerAccountName();
    if (StringUtil.isEmpty(accountName)) {
      throw new RemoteSdkException("Docker account not specified");
    }
    final RemoteServer<DockerCloudConfiguration> result =
      RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());

    if (result == null) {
      throw new RemoteSdkException("Docker account not found");
    }
    return result;
  }

  protected abstract String getDockerAccountName();

  @NotNull
  @Override
  public PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() throws RemoteSdkException {
    // A Unix-socket account gets the network-interface gateway provider; any other connection
    // falls back to the VirtualBox provider.
    if (DockerUtil.isUnixSocket(getAccount())) {
      return DockerNetworkInterfaceGatewayProvider.newDockerNetworkInterfaceProvider();
    }
    else {
      return DockerSocketToLocalHostProvider.forVirtualBox();
    }
  }
}
