// Stand-in for the IDE host: what a run asks of the machine it runs on (run targets); prepared into an environment.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;

public interface TargetEnvironmentRequest {
  TargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) throws ExecutionException;
}
