package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.InternalServerErrorException;
import com.github.dockerjava.api.NotFoundException;
import com.github.dockerjava.core.DockerClientConfig;
import com.intellij.remote.RemoteSdkException;

import org.jetbrains.annotations.NotNull;

/**
 * Docker connection helpers and the remote-interpreter errors made from docker-java's exceptions.
 */
public class DockerUtil {
  private static final String UNIX_SCHEME = "unix";

  private DockerUtil() {
  }

  public static boolean isUnixSocket(@NotNull DockerClientConfig config) {
    return UNIX_SCHEME.equals(config.getUri().getScheme());
  }

  /**
   * The engine answers a missing image with "No such image: name".
   */
  public static boolean isNoSuchImageCause(String message) {
    return message != null && message.contains("No such image");
  }

  /**
   * A Windows path "C:\a\b" becomes "/c/a/b", the form Docker binds take; other paths only get '/' separators.
   */
  @NotNull
  public static String toUnixPath(@NotNull String path) {
    String result = path.replace('\\', '/');
    if (result.length() > 1 && result.charAt(1) == ':') {
      result = "/" + Character.toLowerCase(result.charAt(0)) + result.substring(2);
    }
    return result;
  }

  @NotNull
  public static RemoteSdkException propagateNotFoundException(@NotNull NotFoundException e, @NotNull String imageName) {
    if (isNoSuchImageCause(e.getMessage())) {
      return new RemoteSdkException("Docker image \"" + imageName + "\" not found", e);
    }
    return new RemoteSdkException(e.getMessage(), e);
  }

  @NotNull
  public static RemoteSdkException propagateInternalServerErrorException(@NotNull InternalServerErrorException e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  @NotNull
  public static RemoteSdkException propagateRemoteSdkException(@NotNull Exception e) {
    return new RemoteSdkException(e.getMessage(), e);
  }
}
