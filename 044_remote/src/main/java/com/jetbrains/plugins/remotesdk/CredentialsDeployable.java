package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteCredentials;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.jetbrains.annotations.NotNull;

/**
 * An SFTP server made from a remote SDK's credentials, to deploy to, browse and sync with.
 */
public class CredentialsDeployable extends WebServerConfig {
  public CredentialsDeployable(@NotNull RemoteCredentials credentials) {
    RemoteSdkUtil.createFromRemoteCredentials(this, credentials);
  }
}
