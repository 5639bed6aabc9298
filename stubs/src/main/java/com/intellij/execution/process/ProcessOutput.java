// Stand-in for the IDE host: the text a process printed and its exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private Integer myExitCode;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public String getStdout() {
    return myStdout.toString();
  }

  public String getStderr() {
    return myStderr.toString();
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public int getExitCode() {
    return myExitCode == null ? -1 : myExitCode;
  }
}
