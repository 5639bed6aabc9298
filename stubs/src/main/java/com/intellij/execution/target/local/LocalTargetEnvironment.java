// Stand-in for the IDE host: this machine as a run target: a targeted command line runs as a local process.
package com.intellij.execution.target.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;

/**
 * Starts a targeted command line as a local process, adding its variables to the inherited
 * environment and wrapping start failures in ExecutionException.
 */
public class LocalTargetEnvironment extends TargetEnvironment {
  public LocalTargetEnvironment(LocalTargetEnvironmentRequest request) {
    super(request);
  }

  @Override
  public Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(commandLine.collectCommands());
    builder.environment().putAll(commandLine.getEnvironmentVariables());
    String directory = commandLine.getWorkingDirectory();
    if (directory != null) builder.directory(new File(directory));
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }
}
