// Stand-in for the IDE host (its SSH module): a failed SSH connection or channel operation.
package com.intellij.ssh;

import java.io.IOException;

public class SshException extends IOException {
  public SshException(String message, Throwable cause) {
    super(message, cause);
  }
}
