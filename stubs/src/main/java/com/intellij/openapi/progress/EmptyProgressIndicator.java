// Stand-in for the IDE host: an indicator that shows nothing and is never cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  @Override public boolean isCanceled() { return false; }
  @Override public void setText(String text) { }
  @Override public void setFraction(double fraction) { }
  @Override public boolean isIndeterminate() { return false; }
  @Override public String getText() { return null; }
  @Override public void cancel() { }
  @Override public void checkCanceled() { }
  @Override public void setIndeterminate(boolean indeterminate) { }
}
