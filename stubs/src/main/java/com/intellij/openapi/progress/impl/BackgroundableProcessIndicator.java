// Stand-in for the IDE host: the indicator of a background task (shown nowhere here; keeps text, fraction and cancellation).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.StandardProgressIndicator;
import com.intellij.openapi.progress.Task;

/**
 * Only cancel() sets the cancelled flag, whereas the host's indicator can also be cancelled from
 * its status-bar widget.
 */
public class BackgroundableProcessIndicator implements StandardProgressIndicator {
  private volatile String myText;
  private volatile double myFraction;
  private volatile boolean myCanceled;

  public BackgroundableProcessIndicator(Task.Backgroundable task) {
    myText = task.getTitle();
  }

  @Override public String getText() { return myText; }
  @Override public void setText(String text) { myText = text; }
  @Override public double getFraction() { return myFraction; }
  @Override public void setFraction(double fraction) { myFraction = fraction; }
  @Override public boolean isCanceled() { return myCanceled; }
  @Override public void cancel() { myCanceled = true; }
  @Override public void checkCanceled() { if (myCanceled) throw new ProcessCanceledException(); }
}
