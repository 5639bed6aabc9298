/*
 * Base for project synchronizers bound to a remote Python SDK. The constructor takes the SDK's
 * remote additional data and uses its SDK id as the server id. mapFilePath translates a path
 * through the mappings that subclasses supply. createWebConfig and createDeployable each fetch the
 * SDK credentials and wrap a copy of them in a web deployment server config or a deployable, with
 * the server id as both id and name.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class PyServerBasedRemoteProjectSynchronizer implements PyProjectSynchronizer {

  @NotNull protected final Sdk mySdk;
  @NotNull protected final PyRemoteSdkAdditionalData myAdditionalData;
  @NotNull protected final String myServerId;

  PyServerBasedRemoteProjectSynchronizer(@NotNull Sdk sdk) {
    super();
    mySdk = sdk;
    final SdkAdditionalData data = mySdk.getSdkAdditionalData();

    // The SDK must carry PyRemoteSdkAdditionalData; the cast on the next line depends on it.
    assert data instanceof PyRemoteSdkAdditionalData : String.format("sdk is not remote: %s", mySdk);
    myAdditionalData = (PyRemoteSdkAdditionalData) data;

    myServerId = myAdditionalData.getSdkId();
  }

  @Nullable
  @Override
  public String mapFilePath(@NotNull Project project, @NotNull PySyncDirection syncDirection, @NotNull String filePath) {
    // A null list means no mappings are available, and then no path can be mapped.
    final List<PathMappingSettings.PathMapping> pathMappings = getPathMappings(project);
    if (pathMappings == null) {
      return null;
    }
    // Mappings are tried in list order, and the first one that matches the requested direction
    // wins; the other direction's test is never applied.
    for (PathMappingSettings.PathMapping pathMapping : pathMappings) {
      if (syncDirection == PySyncDirection.REMOTE_TO_LOCAL && pathMapping.canReplaceRemote(filePath)) {
        return pathMapping.mapToLocal(filePath);
      }
      if (syncDirection == PySyncDirection.LOCAL_TO_REMOTE && pathMapping.canReplaceLocal(filePath)) {
        return pathMapping.mapToRemote(filePath);
      }
    }
    return null;
  }

  @Nullable
  abstract protected List<PathMappingSettings.PathMapping> getPathMappings(@NotNull Project project);

  @Nullable
  @Override
  public String getDefaultRemotePath() {
    return null;
  }

  @NotNull
  protected final PyRemoteSdkCredentials getCredentials() throws ExecutionException, InterruptedException {
    // Fetched on every call, so each config or deployable gets the credentials current at that
    // time.
    final PyRemoteSdkCredentials credentials = myAdditionalData.getRemoteSdkCredentials(null, false);
    return credentials;
  }

  @NotNull
  final WebServerConfig createWebConfig() throws ExecutionException, InterruptedException {
    final PyRemoteSdkCredentialsHolder credentialsHolder = new PyRemoteSdkCredentialsHolder();
    final RemoteCredentials credentials = getCredentials();
    // The credentials are copied into a new holder, so the config works on its own copy rather
    // than the object the SDK returned.
    credentialsHolder.copyFrom(credentials);

    final WebServerConfig config = new WebServerConfig(myServerId);
    //noinspection ConstantConditions
    config.setName(myServerId);
    config.setIsProjectLevel(true);
    // Connection settings of the config are filled from the copied credentials after the id, name
    // and project-level flag are set.
    RemoteSdkUtil.createFromRemoteCredentials(config, credentialsHolder);
    return config;
  }

  @NotNull
  final Deployable createDeployable() throws ExecutionException, InterruptedException {
    final PyRemoteSdkCredentialsHolder credentialsHolder = new PyRemoteSdkCredentialsHolder();
    final RemoteCredentials credentials = getCredentials();
    credentialsHolder.copyFrom(credentials);

    // Built the same way as createWebConfig: a fresh credentials copy, with the server id used as
    // both id and name.
    final CredentialsDeployable deployable = new CredentialsDeployable(credentialsHolder);
    deployable.setId(myServerId);
    deployable.setName(myServerId);
    deployable.setIsProjectLevel(true);
    return deployable;
  }
}
