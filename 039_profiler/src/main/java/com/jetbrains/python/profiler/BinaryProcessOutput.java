package com.jetbrains.python.profiler;

import com.intellij.execution.process.ProcessOutput;

import java.io.ByteArrayOutputStream;

/**
 * What a process printed: its standard output as raw bytes, its error output as text, and its exit code.
 */
public class BinaryProcessOutput {
  private final ByteArrayOutputStream myBinaryOutput = new ByteArrayOutputStream();
  private final ProcessOutput myProcessOutput = new ProcessOutput();

  public synchronized void append(byte[] data, int size) {
    myBinaryOutput.write(data, 0, size);
  }

  public ByteArrayOutputStream getBinaryOutput() {
    return myBinaryOutput;
  }

  public ProcessOutput getProcessOutput() {
    return myProcessOutput;
  }

  public void setExitCode(int exitCode) {
    myProcessOutput.setExitCode(exitCode);
  }

  public int getExitCode() {
    return myProcessOutput.getExitCode();
  }
}
