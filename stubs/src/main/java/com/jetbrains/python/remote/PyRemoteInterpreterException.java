// Stand-in for the IDE host (the Python plug-in): a remote interpreter could not do what was asked.
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;

public class PyRemoteInterpreterException extends ExecutionException {
  public PyRemoteInterpreterException(String message) {
    super(message);
  }

  public PyRemoteInterpreterException(String message, Throwable cause) {
    super(message, cause);
  }
}
