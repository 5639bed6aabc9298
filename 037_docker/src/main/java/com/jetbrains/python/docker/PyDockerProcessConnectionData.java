package com.jetbrains.python.docker;

import com.github.dockerjava.core.DockerClientConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.DockerSupport;
import com.jetbrains.python.docker.machine.DockerMachine;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a process run with a Docker interpreter needs: the Docker account (engine connection or docker-machine), the image and the
 * interpreter's paths.
 */
public class PyDockerProcessConnectionData {
  private static final String REMOTE_PROJECT_PATH = "/opt/project";

  @NotNull private final DockerCredentialsHolder myCredentials;
  @NotNull private final PyRemoteSdkAdditionalDataBase myData;

  public PyDockerProcessConnectionData(@NotNull DockerCredentialsHolder credentials, @NotNull PyRemoteSdkAdditionalDataBase data) {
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

  @NotNull
  public String getImage() {
    return myCredentials.getImageName();
  }

  /**
   * The account's docker-machine, or "" when it talks to an engine directly.
   */
  @NotNull
  public String getMachineName() {
    return StringUtil.notNullize(getAccount().getMachine());
  }

  public String getInterpreterPath() {
    return myData.getInterpreterPath();
  }

  public String getHelpersPath() {
    return myData.getHelpersPath();
  }

  public String getSdkHomePath() {
    return myData.getInterpreterPath();
  }

  @NotNull
  public String getRemoteProjectPath() {
    return REMOTE_PROJECT_PATH;
  }

  @Nullable
  public PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() {
    return null;
  }

  /**
   * The engine connection: for a docker-machine account the one `docker-machine env` gives, otherwise the account's API URL
   * (the local socket when it has none).
   */
  @NotNull
  public DockerClientConfig createDockerClientConfig() {
    DockerCloudConfiguration account = getAccount();
    if (StringUtil.isNotEmpty(account.getMachine())) {
      return DockerMachine.currentDockerMachine().getDockerClientConfig(account.getMachine());
    }
    DockerSupport.ConnectionInfo info = account.getApiUrl() != null
                                        ? new DockerSupport.ConnectionInfo(account.getApiUrl(), account.getCertificatesPath())
                                        : DockerMachine.getDockerConnectionInfo();
    return DockerClientConfig.createDefaultConfigBuilder()
      .withDockerCertPath(info.getCertificatesPath())
      .withUri(info.getApiUrl())
      .build();
  }
}
