// Stand-in for the IDE host: makes a commit handler for each commit (com.intellij.checkinHandlerFactory).
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.CheckinProjectPanel;

public abstract class CheckinHandlerFactory {
  public abstract CheckinHandler createHandler(CheckinProjectPanel panel);
}
