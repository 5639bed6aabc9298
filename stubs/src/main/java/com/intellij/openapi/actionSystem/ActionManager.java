// Stand-in for the IDE host: the registered actions, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.idea.Registry;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    return Registry.action(id);
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    javax.swing.JPanel panel = new javax.swing.JPanel();
    for (AnAction action : group.getChildren(null)) panel.add(new javax.swing.JButton(action.getTemplatePresentation().getText()));
    return () -> panel;
  }
}
