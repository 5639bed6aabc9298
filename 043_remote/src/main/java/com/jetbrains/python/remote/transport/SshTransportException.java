/*
 * Checked exception raised when an SSH exec channel cannot be opened or connected.
 */
package com.jetbrains.python.remote.transport;

public class SshTransportException extends Exception {
  public SshTransportException(String message) {
    super(message);
  }

  public SshTransportException(String s, Throwable throwable) {
    super(s, throwable);
  }
}
