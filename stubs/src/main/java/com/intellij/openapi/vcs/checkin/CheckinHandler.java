// Stand-in for the IDE host: takes part in a commit: an option panel, and what to do once it succeeded.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;

public abstract class CheckinHandler {
  public RefreshableOnComponent getAfterCheckinConfigurationPanel(Disposable parentDisposable) {
    return null;
  }

  public void checkinSuccessful() {
  }
}
