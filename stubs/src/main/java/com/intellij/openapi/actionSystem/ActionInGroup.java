// Stand-in for the IDE host: an action just added to a group, to set where it shows.
package com.intellij.openapi.actionSystem;

public class ActionInGroup {
  private final DefaultActionGroup myGroup;
  private final AnAction myAction;

  ActionInGroup(DefaultActionGroup group, AnAction action) {
    myGroup = group;
    myAction = action;
  }

  public ActionInGroup setAsSecondary(boolean isSecondary) {
    return this;
  }
}
