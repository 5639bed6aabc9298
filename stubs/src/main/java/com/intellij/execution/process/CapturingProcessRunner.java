// Stand-in for the IDE host: runs a process handler to its end and keeps what it printed.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class CapturingProcessRunner {
  private final ProcessHandler myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(ProcessHandler handler) {
    myHandler = handler;
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // As in this package's adapter, only the exact STDOUT key counts as stdout; the platform
        // takes any non-system, non-stderr type as stdout.
        if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  public ProcessOutput runProcess() {
    myHandler.startNotify();
    myHandler.waitFor();
    return myOutput;
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    myHandler.startNotify();
    if (!myHandler.waitFor(timeoutInMilliseconds)) {
      myHandler.destroyProcess();
      myOutput.setTimeout();
    }
    return myOutput;
  }
}
