// Stand-in for the IDE host: the progress of a task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  default boolean isCanceled() {
    return false;
  }

  /** Whether the task is running (started and not yet stopped). */
  default boolean isRunning() {
    return true;
  }

  default void setText(String text) {
  }

  default void setFraction(double fraction) {
  }

  default double getFraction() {
    return 0;
  }

  default boolean isIndeterminate() {
    return false;
  }

  default String getText() {
    return null;
  }

  default void cancel() {
  }

  default void checkCanceled() {
  }

  default void setIndeterminate(boolean indeterminate) {
  }

  default String getText2() {
    return null;
  }

  default void setText2(String text) {
  }
}
