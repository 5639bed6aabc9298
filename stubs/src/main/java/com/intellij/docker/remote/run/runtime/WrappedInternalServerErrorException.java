// Stand-in for the IDE host (the Docker plug-in): an engine's internal error.
package com.intellij.docker.remote.run.runtime;

public class WrappedInternalServerErrorException extends RuntimeException {
  public WrappedInternalServerErrorException(String message) {
    super(message);
  }
}
