// Stand-in for the IDE host: runs a process to its end and keeps what it printed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;
import com.intellij.openapi.progress.ProgressIndicator;

public class CapturingProcessHandler extends OSProcessHandler {
  public CapturingProcessHandler(Process process) {
    super(process, (String)null);
  }

  public CapturingProcessHandler(Process process, Charset charset) {
    // The charset is ignored in this stub, and output is read as UTF-8, unlike the platform, which
    // decodes with the given charset.
    super(process, (String)null);
  }

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public ProcessOutput runProcess() {
    ProcessOutput output = capture();
    startNotify();
    waitFor();
    return output;
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    ProcessOutput output = capture();
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      destroyProcess();
      output.setTimeout();
    }
    return output;
  }

  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    // The indicator is never checked in this stub, so cancelling it does not stop the process,
    // unlike the platform.
    return runProcess();
  }

  private ProcessOutput capture() {
    ProcessOutput output = new ProcessOutput();
    addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        output.setExitCode(event.getExitCode());
      }
    });
    return output;
  }
}
