// Stand-in for the IDE host (the Docker plug-in): Docker connection helpers.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;

/**
 * Host lookups give null; toUnixPath returns its input unchanged.
 */
public class DockerUtil {
  public static boolean isUnixSocket(DockerCloudConfiguration configuration) {
    return configuration.getApiUrl() != null && configuration.getApiUrl().startsWith("unix://");
  }

  public static String getDockerHost(RemoteSdkAdditionalData data) {
    return null;
  }

  public static String getDockerHost(DockerCloudConfiguration configuration) {
    return null;
  }

  public static String toUnixPath(String path) {
    return path;
  }

  public static RemoteSdkException propagateInternalServerErrorException(WrappedInternalServerErrorException e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  public static RemoteSdkException propagateRemoteSdkException(Exception e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  /**
   * Returns e itself without looking for a cause.
   */
  public static RuntimeException propagateRuntimeExceptionCause(RuntimeException e, Class<? extends Throwable> causeClass) {
    return e;
  }
}
