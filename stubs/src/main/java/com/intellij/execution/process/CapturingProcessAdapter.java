// Stand-in for the IDE host: collects a process's text output and exit code.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class CapturingProcessAdapter extends ProcessAdapter {
  private final ProcessOutput myOutput;

  public CapturingProcessAdapter(ProcessOutput output) {
    myOutput = output;
  }

  public CapturingProcessAdapter() {
    this(new ProcessOutput());
  }

  public ProcessOutput getOutput() {
    return myOutput;
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    // Only the exact STDOUT key counts as stdout here; the platform's adapter takes any
    // non-system, non-stderr type as stdout.
    if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
    else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    myOutput.setExitCode(event.getExitCode());
  }
}
