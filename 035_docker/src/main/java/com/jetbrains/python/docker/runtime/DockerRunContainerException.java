/*
 * Unchecked exception that carries a message together with the exception that caused it.
 */
package com.jetbrains.python.docker.runtime;

public class DockerRunContainerException extends RuntimeException {
  public DockerRunContainerException(String message, Throwable cause) {
    super(message, cause);
  }
}
