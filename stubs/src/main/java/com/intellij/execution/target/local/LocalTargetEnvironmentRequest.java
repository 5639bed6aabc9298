// Stand-in for the IDE host: the run target of this machine.
package com.intellij.execution.target.local;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetProgressIndicator;

public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
  @Override
  public TargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) {
    return new LocalTargetEnvironment(this);
  }
}
