// Stand-in for the IDE host: whether a background task starts in the background.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  boolean shouldStartInBackground();

  void processSentToBackground();
}
