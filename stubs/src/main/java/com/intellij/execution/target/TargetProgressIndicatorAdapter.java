// Stand-in for the IDE host: a run target's progress shown on a progress indicator.
package com.intellij.execution.target;

import com.intellij.openapi.progress.ProgressIndicator;

public class TargetProgressIndicatorAdapter implements TargetProgressIndicator {
  private final ProgressIndicator myIndicator;

  public TargetProgressIndicatorAdapter(ProgressIndicator indicator) {
    myIndicator = indicator;
  }

  @Override
  public boolean isCanceled() {
    return myIndicator.isCanceled();
  }
}
