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
      private JComponent myTarget;
      @Override public JComponent getComponent() { return panel; }
      @Override public java.util.List<AnAction> getActions() { return java.util.List.of(group.getChildren(null)); }
      @Override public JComponent getTargetComponent() { return myTarget; }
      @Override public void setTargetComponent(JComponent component) { myTarget = component; }
      /** Each button shows its action's text and enabled state as its update leaves them in the target's data context. */
      @Override public void updateActionsImmediately() {
        AnAction[] actions = group.getChildren(null);
        for (int i = 0; i < actions.length && i < panel.getComponentCount(); i++) {
          AnActionEvent event = new AnActionEvent(com.intellij.ide.DataManager.getInstance().getDataContext(myTarget != null ? myTarget : panel),
                                                  actions[i].getTemplatePresentation().clone(), place);
          actions[i].update(event);
          javax.swing.JButton button = (javax.swing.JButton)panel.getComponent(i);
          button.setText(event.getPresentation().getText());
          button.setEnabled(event.getPresentation().isEnabled());
          button.setVisible(event.getPresentation().isVisible());
        }
      }
    };
    panel.putClientProperty(ActionToolbar.class, toolbar);
    return toolbar;
  }

  /** Performs the action, if its update enables it, in the data context of the component. */
  public void tryToExecute(AnAction action, java.awt.event.InputEvent inputEvent, java.awt.Component contextComponent, String place, boolean now) {
    AnActionEvent event = new AnActionEvent(com.intellij.ide.DataManager.getInstance().getDataContext(contextComponent),
                                            action.getTemplatePresentation().clone(), place);
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }

  /** A Swing popup menu with an item per action the group has now; choosing one performs it. */
  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    JPopupMenu menu = new JPopupMenu();
    for (AnAction action : group.getChildren(null)) {
      JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText());
      item.addActionListener(e -> action.actionPerformed(
        new AnActionEvent(com.intellij.ide.DataManager.getInstance().getDataContext(menu.getInvoker()), action.getTemplatePresentation().clone(), place)));
      menu.add(item);
    }
    return () -> menu;
  }
}
