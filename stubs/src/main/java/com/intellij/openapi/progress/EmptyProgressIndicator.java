// Stand-in for the IDE host: an indicator that shows nothing and is never cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  @Override public void setText(String text) { }
  @Override public void setText2(String text) { }
  @Override public void setFraction(double fraction) { }
  @Override public void setIndeterminate(boolean indeterminate) { }
  @Override public boolean isCanceled() { return false; }
  @Override public void checkCanceled() { }
}
