// Stand-in for the IDE host: a process handler whose process can be killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class KillableProcessHandler extends OSProcessHandler {
  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }
}
