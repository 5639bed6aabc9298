// Stand-in for the IDE host: the progress of a task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  boolean isCanceled();

  void setText(String text);

  default void setText2(String text) {
  }

  void setFraction(double fraction);

  boolean isIndeterminate();

  String getText();

  void cancel();

  void checkCanceled();

  void setIndeterminate(boolean indeterminate);
}
