package com.jetbrains.python.remote;

import com.intellij.execution.process.CapturingProcessHandler;

/**
 * Runs a remote process to its end and keeps what it printed.
 */
public class CapturingRemoteProcessHandler extends CapturingProcessHandler {
  public CapturingRemoteProcessHandler(Process process) {
    super(process);
  }
}
