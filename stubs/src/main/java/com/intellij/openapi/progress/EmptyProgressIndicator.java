// Stand-in for the IDE host: a progress indicator that shows nothing and is never cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator, StandardProgressIndicator {
  @Override
  public boolean isCanceled() {
    return false;
  }
}
