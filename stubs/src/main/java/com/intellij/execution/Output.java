// Stand-in for the IDE host: what a finished process printed and its exit code.
package com.intellij.execution;

public class Output {
  private final String myStdout;
  private final String myStderr;
  private final int myExitCode;

  public Output(String stdout, String stderr, int exitCode) {
    myStdout = stdout;
    myStderr = stderr;
    myExitCode = exitCode;
  }

  public String getStdout() {
    return myStdout;
  }

  public String getStderr() {
    return myStderr;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
