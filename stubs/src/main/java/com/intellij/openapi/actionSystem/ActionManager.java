// Stand-in for the IDE host: the registered actions, by id.
package com.intellij.openapi.actionSystem;

import javax.swing.*;

import com.intellij.idea.Registry;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  /** A toolbar of the group's actions (a plain panel here; its client property ActionToolbar.class is the toolbar). */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    JPanel panel = new JPanel();
    ActionToolbar toolbar = new ActionToolbar() {
      @Override public JComponent getComponent() { return panel; }
      @Override public java.util.List<AnAction> getActions() { return java.util.List.of(group.getChildren(null)); }
    };
    panel.putClientProperty(ActionToolbar.class, toolbar);
    return toolbar;
  }

  public AnAction getAction(String id) {
    return Registry.action(id);
  }
}
