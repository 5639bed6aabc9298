// Stand-in for the IDE host: a progress indicator that hands everything on to the current one.
package com.intellij.ide.util;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;

public class DelegatingProgressIndicator implements ProgressIndicator {
  private final ProgressIndicator myIndicator;

  public DelegatingProgressIndicator() {
    // A missing current indicator stays null here, unlike the platform, which uses an empty
    // indicator instead.
    myIndicator = ProgressManager.getInstance().getProgressIndicator();
  }

  public void setText(String text) { myIndicator.setText(text); }
  public String getText() { return myIndicator.getText(); }
  public void setFraction(double fraction) { myIndicator.setFraction(fraction); }
  public boolean isIndeterminate() { return myIndicator.isIndeterminate(); }
  public void setIndeterminate(boolean indeterminate) { myIndicator.setIndeterminate(indeterminate); }
  public boolean isCanceled() { return myIndicator.isCanceled(); }
  public void cancel() { myIndicator.cancel(); }
  public void checkCanceled() { myIndicator.checkCanceled(); }
}
