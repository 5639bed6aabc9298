// Stand-in for the IDE host: reports a task's progress.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  void setText2(String text);

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  boolean isCanceled();

  void checkCanceled();
}
