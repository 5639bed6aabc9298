// Stand-in for the IDE host: shows how far a task has come and whether the user cancelled it.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  void setFraction(double fraction);

  boolean isIndeterminate();

  boolean isCanceled();
}
