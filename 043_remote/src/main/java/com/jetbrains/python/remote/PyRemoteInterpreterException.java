package com.jetbrains.python.remote;

/**
 * A failure in talking to a remote interpreter: connecting, running a command or reading its output.
 */
public class PyRemoteInterpreterException extends Exception {
  public PyRemoteInterpreterException(String message) {
    super(message);
  }

  public PyRemoteInterpreterException(String message, Throwable cause) {
    super(message, cause);
  }
}
