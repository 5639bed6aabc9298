// Stand-in for the IDE host: the registered actions, by id.
package com.intellij.openapi.actionSystem;

import javax.swing.*;

import com.intellij.idea.Registry;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    return Registry.action(id);
  }

  /** A panel with a button per action the group has now; its client property ActionToolbar.class is the toolbar. */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    javax.swing.JPanel panel = new javax.swing.JPanel();
    for (AnAction action : group.getChildren(null)) panel.add(new javax.swing.JButton(action.getTemplatePresentation().getText()));
    ActionToolbar toolbar = new ActionToolbar() {
      @Override public JComponent getComponent() { return panel; }
      @Override public java.util.List<AnAction> getActions() { return java.util.List.of(group.getChildren(null)); }
    };
    panel.putClientProperty(ActionToolbar.class, toolbar);
    return toolbar;
  }
}
