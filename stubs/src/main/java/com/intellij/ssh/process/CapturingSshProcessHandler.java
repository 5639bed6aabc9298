// Stand-in for the IDE host (its SSH module): runs a command in an SSH exec channel and captures what it prints.
package com.intellij.ssh.process;

import com.intellij.execution.process.CapturingProcessHandler;

public class CapturingSshProcessHandler extends CapturingProcessHandler {
  public CapturingSshProcessHandler(SshExecProcess process) {
    super(process);
  }
}
