// Stand-in for the IDE host: runs a process to its end and collects its output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    addProcessListener(new CapturingProcessAdapter(myOutput));
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      destroyProcess();
      myOutput.setTimeout();
    }
    return myOutput;
  }

  public ProcessOutput runProcess() {
    startNotify();
    waitFor();
    return myOutput;
  }

  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    return runProcess();
  }
}
