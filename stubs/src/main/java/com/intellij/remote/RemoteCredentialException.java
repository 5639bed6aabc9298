// Stand-in for the IDE host: remote credentials could not be had.
package com.intellij.remote;

public class RemoteCredentialException extends RuntimeException {
  public RemoteCredentialException(String message) {
    super(message);
  }
}
