/*
 * Adapts a compose credentials holder and the SDK's remote data into the values that a
 * compose-based run needs. Each getter reads its value from these two sources on every call.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.jetbrains.python.docker.DockerNetworkUtilKt;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a process run with a docker-compose interpreter needs: the Docker account, the compose files, the service and the
 * interpreter's paths.
 */
public class PyDockerComposeProcessConnectionData {
  /**
   * Source of the account, the compose files, the service name and the environment.
   */
  @NotNull private final DockerComposeCredentialsHolder myCredentials;
  /**
   * Source of the interpreter and helpers paths.
   */
  @NotNull private final PyRemoteSdkAdditionalDataBase myData;

  public PyDockerComposeProcessConnectionData(@NotNull DockerComposeCredentialsHolder credentials,
                                              @NotNull PyRemoteSdkAdditionalDataBase data) {
    myCredentials = credentials;
    myData = data;
  }

  /**
   * The Docker account the credentials name; throws IllegalStateException when none is configured.
   */
  @NotNull
  public DockerCloudConfiguration getAccount() {
    return DockerNetworkUtilKt.getDockerCloudConfiguration(myCredentials);
  }

  /**
   * The compose files, service and environment are passed straight through from the credentials,
   * with no defaults filled in here.
   */
  public List<String> getComposeFilePaths() {
    return myCredentials.getComposeFilePaths();
  }

  public String getComposeServiceName() {
    return myCredentials.getComposeServiceName();
  }

  public Map<String, String> getEnvs() {
    return myCredentials.getEnvs();
  }

  public String getInterpreterPath() {
    return myData.getInterpreterPath();
  }

  public String getHelpersPath() {
    return myData.getHelpersPath();
  }

  /**
   * Always null here, so callers get no socket-to-localhost mapping from this data.
   */
  @Nullable
  public PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() {
    return null;
  }
}
