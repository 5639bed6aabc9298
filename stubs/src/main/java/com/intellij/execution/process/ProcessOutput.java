// Stand-in for the IDE host: the text a process printed and its exit code.
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;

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

  /** The lines of standard output, empty ones left out. */
  public List<String> getStdoutLines() {
    return getStdoutLines(true);
  }

  public List<String> getStdoutLines(boolean excludeEmptyLines) {
    List<String> result = new ArrayList<>();
    for (String line : getStdout().split("\r?\n")) {
      if (!excludeEmptyLines || !line.isEmpty()) result.add(line);
    }
    if (result.size() == 1 && result.get(0).isEmpty()) result.clear();
    return result;
  }

  /** The lines of standard error, empty ones left out. */
  public List<String> getStderrLines() {
    List<String> result = new ArrayList<>();
    for (String line : getStderr().split("\r?\n")) {
      if (!line.isEmpty()) result.add(line);
    }
    return result;
  }

  private boolean myTimeout;

  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public boolean checkSuccess(com.intellij.openapi.diagnostic.Logger logger) {
    // The logger is never used in this stub; the platform version logs a failed run to it.
    return !myTimeout && getExitCode() == 0;
  }
}
