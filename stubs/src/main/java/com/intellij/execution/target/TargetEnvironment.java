// Stand-in for the IDE host: a prepared run target: starts processes of targeted command lines there.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;

public abstract class TargetEnvironment {
  private final TargetEnvironmentRequest myRequest;

  protected TargetEnvironment(TargetEnvironmentRequest request) {
    myRequest = request;
  }

  public TargetEnvironmentRequest getRequest() {
    return myRequest;
  }

  public abstract Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws ExecutionException;

  public void shutdown() {
  }
}
