package com.jetbrains.python.remote;

/**
 * The user cancelled a prompt that a remote command waited for.
 */
public class PyRemoteCancelledException extends PyRemoteInterpreterException {
  public PyRemoteCancelledException(String message) {
    super(message);
  }
}
