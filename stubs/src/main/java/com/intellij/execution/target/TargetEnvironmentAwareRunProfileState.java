// Stand-in for the IDE host: a run state that asks for a run target and hears when it is made.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;

public interface TargetEnvironmentAwareRunProfileState extends RunProfileState {
  default TargetEnvironmentRequest createCustomTargetEnvironmentRequest() {
    return null;
  }

  void prepareTargetEnvironmentRequest(TargetEnvironmentRequest request, TargetProgressIndicator targetProgressIndicator) throws ExecutionException;

  void handleCreatedTargetEnvironment(TargetEnvironment targetEnvironment, TargetProgressIndicator targetProgressIndicator) throws ExecutionException;
}
