// Stand-in for the IDE host (the Python plug-in): an interpreter that cannot be used.
package com.jetbrains.python.sdk;

import com.intellij.execution.ExecutionException;

public class InvalidSdkException extends ExecutionException {
  public InvalidSdkException(String message) {
    super(message);
  }

  public InvalidSdkException(String message, Throwable cause) {
    super(message, cause);
  }
}
